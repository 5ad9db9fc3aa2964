/*
 * Turns operator characters into OperatorNodes, preferring a two-character symbol. If the
 * characters at i and i+1 together are known to Operator.fromSymbol, one node covers both and the
 * index advances by two; otherwise only the first character is used. A character that
 * CharUtils.isOperatorChar accepts but fromSymbol rejects throws.
 */
package com.bytedance.adsdk.expr.parser;

import expr.tree.OperatorNode;

import java.util.Deque;

import task.Task;

import chain.ParserChain;

import types.Operator;

import syntax.CharUtils;

public class OperatorState extends CharParser {

    @Override
    public int parse(String expr, int i, final Deque<Task> stack, ParserChain chain) {
        char c = charAt(i, expr);
        if (!CharUtils.isOperatorChar(c)) {
            return chain.tryNext(expr, i, stack);
        }

        String identifier = new String(new char[]{c, charAt(i + 1, expr)});
        if (Operator.fromSymbol(identifier) != null) {
            Operator operator = Operator.fromSymbol(identifier);
            stack.push(new OperatorNode(operator));
            i += 2;
        } else {
            identifier = String.valueOf(c);
            if (Operator.fromSymbol(identifier) == null) {
                throw new IllegalArgumentException("Unrecognized:" + identifier + "examine:" + expr.substring(0, i));
            }

            Operator operator = Operator.fromSymbol(identifier);
            stack.push(new OperatorNode(operator));
            ++i;
        }

        return i;
    }
}
