/*
 * Reads a single-quoted literal and pushes its content without quotes as a StringNode, returning
 * the index after the closing quote. No escapes exist, so the next quote always ends the literal.
 */
package com.bytedance.adsdk.expr.parser;

import expr.tree.StringNode;

import java.util.Deque;

import exception.ParseException;

import task.Task;

import chain.ParserChain;

public class QuotedStringState extends CharParser {

    @Override
    public int parse(String expr, int i, final Deque<Task> stack, ParserChain chain) {
        char c = charAt(i, expr);
        if ('\'' != c) {
            return chain.tryNext(expr, i, stack);
        }

        int beginIndex = i + 1;
        int length = expr.length();
        int endIndex;
        for (endIndex = beginIndex; endIndex < length && charAt(endIndex, expr) != '\''; endIndex++) {
        }

        // Past the end, charAt gives the end marker, so an unterminated "'abc" throws with the
        // text from the opening quote.
        c = charAt(endIndex, expr);
        if ('\'' != c) {
            throw new ParseException("String expression not surrounded by '", expr.substring(--beginIndex));
        }

        String s = expr.substring(beginIndex, endIndex);
        stack.push(new StringNode(s));
        return endIndex + 1;
    }
}
