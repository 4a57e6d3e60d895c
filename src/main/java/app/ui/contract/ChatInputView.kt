/*
 * Callbacks a chat input area implements for typing indicators, clearing, hint text and inserted
 * quote text.
 */
package app.ui.contract

import com.dalsanix.anywhereworks.`object`.EntityJDO

interface ChatInputView {
    fun showTyping(entity: EntityJDO, show: Boolean)
    fun clearText()
    fun setHint(hint: String?)
    fun insertText(quoteText: String?)
}
