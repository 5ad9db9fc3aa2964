/*
 * On a comma at i, pushes a COMMA symbol and advances one character, which RightParenState later
 * uses to split function arguments; anything else goes to the chain's next parser.
 */
package com.bytedance.adsdk.expr.parser;

import expr.tree.SymbolNode;

import java.util.Deque;

import task.Task;

import chain.ParserChain;

import types.TokenType;

public class CommaState extends CharParser {

    @Override
    public int parse(String expr, int i, final Deque<Task> stack, ParserChain chain) {
        char c = charAt(i, expr);
        if (',' != c) {
            return chain.tryNext(expr, i, stack);
        }

        stack.push(new SymbolNode(TokenType.COMMA));
        return ++i;
    }
}
