// staged-out: not compiling yet
/*
 * Groups a list of Question values under one category name.
 */
package com.velvavio.kkp_system_queue.userinterface.questions

data class QuestionCategory(
    val name: String,
    val questions: List<Question>
)
