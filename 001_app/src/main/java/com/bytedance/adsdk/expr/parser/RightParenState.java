/*
 * On ')', pops tasks back to the nearest function node or left parenthesis. For a plain
 * parenthesis, the collected tokens are built into one expression with ExpressionBuilder.build and
 * pushed in place of the group. For a function node, the tokens are split at commas, each part is
 * built as an argument, and the node is pushed back with those arguments.
 */
package com.bytedance.adsdk.expr.parser;

import expr.tree.FunctionNode;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import task.Task;

import chain.ParserChain;

import types.NodeType;
import types.TokenType;

import syntax.ExpressionBuilder;

public class RightParenState extends CharParser {

    @Override
    public int parse(String expr, int i, final Deque<Task> stack, ParserChain chain) {
        char c = charAt(i, expr);
        if (')' != c) {
            return chain.tryNext(expr, i, stack);
        }

        LinkedList<Task> groupTasks = new LinkedList<>();
        Task task;
        // pollFirst takes the stack top and addFirst restores source order, so "(a+b" gives the
        // group a, +, b; the opener is consumed.
        while ((task = stack.pollFirst()) != null) {
            if (task.execute() == NodeType.METHOD) {
                break;
            }

            if (task.execute() == TokenType.LEFT_PAREN) {
                break;
            }

            groupTasks.addFirst(task);
        }

        // Running out of tasks before an opener means an unmatched ')', which throws.
        if (task == null) {
            throw new IllegalArgumentException(expr.substring(0, i));
        }

        if (task.execute() == NodeType.METHOD) {
            FunctionNode methodFunctionNode = (FunctionNode) task;
            List<Task> tasks = new LinkedList<>();
            LinkedList<Task> taskGroup = new LinkedList<>();
            for (Task groupTask : groupTasks) {
                if (groupTask.execute() == TokenType.COMMA) {
                    tasks.add(ExpressionBuilder.build(taskGroup, expr, i));
                    taskGroup.clear();
                    continue;
                }

                taskGroup.addLast(groupTask);
            }

            // The last argument has no trailing comma, so it is built here; "f()" ends with zero
            // arguments.
            if (!taskGroup.isEmpty()) {
                tasks.add(ExpressionBuilder.build(taskGroup, expr, i));
            }

            methodFunctionNode.setArgs(tasks.toArray(new Task[tasks.size()]));
            stack.push(methodFunctionNode);
        } else {
            stack.push(ExpressionBuilder.build(groupTasks, expr, i));
        }

        return i + 1;
    }
}
