/*
 * On '(' at i, pushes a LEFT_PAREN symbol and advances one character; that symbol is where
 * RightParenState stops collecting a group. Anything else goes to the next parser.
 */
package com.bytedance.adsdk.expr.parser;

import expr.tree.SymbolNode;

import java.util.Deque;

import task.Task;

import chain.ParserChain;

import types.TokenType;

public class LeftParenState extends CharParser {

    @Override
    public int parse(String expr, int i, final Deque<Task> stack, ParserChain chain) {
        char c = charAt(i, expr);
        if ('(' != c) {
            return chain.tryNext(expr, i, stack);
        }

        stack.push(new SymbolNode(TokenType.LEFT_PAREN));
        return ++i;
    }
}
