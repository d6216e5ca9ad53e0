/*
 * Groups a list of Question values under one category name.
 */
package com.velvavio.kkp_system_queue.userinterface.questions

data class QuestionCategory(
    val category: String,
    val questions: List<Question>
)

data class Question(val question: String, val answer: String)
