/*
 * Recognizes a function call start: a run of letters and digits followed directly by '('. It
 * pushes a FunctionNode with that name and returns the index after the parenthesis. Without '('
 * the next parser receives the original index.
 */
package com.bytedance.adsdk.expr.parser;

import expr.tree.FunctionNode;

import java.util.Deque;

import task.Task;

import chain.ParserChain;

import syntax.CharUtils;

public class FunctionNameState extends CharParser {

    @Override
    public int parse(String expr, int i, final Deque<Task> stack, ParserChain chain) {
        int endIndex = i;
        char c = charAt(endIndex, expr);
        while (CharUtils.isLetter(c) || CharUtils.isDigit(c)) {
            c = charAt(++endIndex, expr);
        }

        if (c != '(') {
            return chain.tryNext(expr, i, stack);
        }

        String s = expr.substring(i, endIndex);
        stack.push(new FunctionNode(s));
        return ++endIndex;
    }
}
