/*
 * Base for the character-level parsers of an expression string. Each subclass looks at index i and
 * then does one of two things: it pushes a task onto the shared stack and returns the index after
 * what it consumed, or it hands the same index to the chain's next parser.
 */
package com.bytedance.adsdk.expr.parser;

import java.util.Deque;

import task.Task;

import chain.ParserChain;

import syntax.CharUtils;

public abstract class CharParser {

    public abstract int parse(String expr, int i, final Deque<Task> stack, ParserChain chain);

    /**
     * Returns the index just past the run of letters and digits that starts at idx; for "ab1+"
     * from 0 that is 3.
     */
    protected int getIdentifier(int idx, String expr) {
        int end = 0;
        char c = charAt(idx + end, expr);
        while (CharUtils.isLetter(c) || CharUtils.isDigit(c)) {
            c = charAt(idx + ++end, expr);
        }
        return idx + end;
    }

    protected int skipWhitespace(int idx, String expr) {
        char c = charAt(idx, expr);
        while (CharUtils.isWhitespace(c)) {
            c = charAt(++idx, expr);
        }

        return idx;
    }

    // Past the end of the input a SUB control character is returned as end marker.
    protected char charAt(int i, String exp) {
        return i >= exp.length() ? '\u001a' : exp.charAt(i);
    }
}
