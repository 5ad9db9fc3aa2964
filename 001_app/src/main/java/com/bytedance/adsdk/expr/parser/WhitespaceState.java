/*
 * Skips whitespace at i and passes the first non-whitespace index to the next parser, pushing
 * nothing itself.
 */
package com.bytedance.adsdk.expr.parser;

import java.util.Deque;

import task.Task;

import chain.ParserChain;

public class WhitespaceState extends CharParser {
    @Override
    public int parse(String expr, int i, final Deque<Task> stack, ParserChain chain) {
        return chain.tryNext(expr, skipWhitespace(i, expr), stack);
    }
}
