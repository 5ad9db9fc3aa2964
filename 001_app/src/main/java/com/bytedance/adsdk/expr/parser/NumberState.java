/*
 * Parses numeric literals into NumberNodes on the shared stack and returns the index after the
 * literal. A literal may have a leading minus and at most one decimal point. Input that does not
 * start a number goes to the next parser with the index unchanged, so a '-' after an operand is
 * left for operator parsing.
 */
package com.bytedance.adsdk.expr.parser;

import expr.tree.NumberNode;

import java.util.Deque;

import task.Task;

import chain.ParserChain;

import types.Operator;

import syntax.CharUtils;

public class NumberState extends CharParser {

    private boolean isNumberStart(String expr, int i, final Deque<Task> stack) {
        if ('-' == charAt(i, expr)) {
            // A minus sign only starts a number at the beginning or after an operator
            if (stack.peek() != null) {
                if (!Operator.isOperator(stack.peek().execute())) {
                    return false;
                }
            }

            // A sign must be followed directly by a digit, so "-.5" or "- 3" throws here.
            if (!CharUtils.isDigit(charAt(i + 1, expr))) {
                throw new IllegalArgumentException("Unrecognized - symbol, not a negative number or operator, problem range:" + expr.substring(0, i));
            }

            return true;
        }

        return CharUtils.isDigit(charAt(i, expr));
    }

    @Override
    public int parse(String expr, int i, final Deque<Task> stack, ParserChain chain) {
        if (!isNumberStart(expr, i, stack)) {
            return chain.tryNext(expr, i, stack);
        }

        int beginIndex = i;
        int endIndex;
        beginIndex = charAt(beginIndex, expr) == '-' ? ++beginIndex : beginIndex;
        endIndex = beginIndex;
        boolean checkPoint = false;
        char c = charAt(endIndex, expr);
        // Stops at a second '.', which is then the current character and makes the check below
        // throw; for "1.2.3" the scan stops at index 3.
        while (CharUtils.isDigit(c) || !checkPoint && c == '.') {
            if (c == '.') {
                checkPoint = true;
            }
            c = charAt(++endIndex, expr);
        }

        if (c == '.') {
            throw new IllegalArgumentException("Illegal negative number format, problem interval:" + expr.substring(i, endIndex));
        }

        // The substring starts at i rather than beginIndex, so the sign is kept: "-12" yields
        // NumberNode("-12").
        String number = expr.substring(i, endIndex);
        stack.push(new NumberNode(number));
        return endIndex;
    }
}
