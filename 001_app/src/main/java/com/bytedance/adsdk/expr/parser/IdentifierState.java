/*
 * Reads tokens that begin with a letter and pushes a KeywordNode or an IdentifierNode onto the
 * shared stack. Input not starting with a letter goes to the chain's next parser.
 */
package com.bytedance.adsdk.expr.parser;

import tree.IdentifierNode;
import expr.tree.KeywordNode;

import java.util.Deque;

import task.Task;

import chain.ParserChain;

import types.MathUtils;

import syntax.CharUtils;

public class IdentifierState extends CharParser {

    /**
     * Consumes letters, digits and the characters . [ ] _ -, so a path like "a.b[0]" is one token.
     * Because '-' is included, "a-1" is also a single identifier. The token becomes a keyword when
     * MathUtils.findKeyword finds it, and the index after it is returned.
     */
    private int readIdentifier(String expr, int i, final Deque<Task> stack) {
        int endIndex = i;
        char c = charAt(endIndex, expr);
        while (CharUtils.isLetter(c)
                || CharUtils.isDigit(c)
                || '.' == c
                || '[' == c
                || ']' == c
                || c == '_' || c == '-') {
            c = charAt(++endIndex, expr);
        }

        String s = expr.substring(i, endIndex);
        if (MathUtils.findKeyword(s) != null) {
            stack.push(new KeywordNode(s));
        } else {
            stack.push(new IdentifierNode(s));
        }

        return endIndex;
    }

    @Override
    public int parse(String expr, int i, final Deque<Task> stack, ParserChain chain) {
        if (!CharUtils.isLetter(charAt(i, expr))) {
            return chain.tryNext(expr, i, stack);
        }

        return readIdentifier(expr, i, stack);
    }
}
