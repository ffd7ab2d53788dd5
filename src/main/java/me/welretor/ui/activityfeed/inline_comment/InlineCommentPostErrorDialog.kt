/*
 * A dialog fragment telling the user that a comment needs at least one character. showIfAbsent
 * looks the dialog up by its tag in the given FragmentManager. It shows a new instance only when
 * no instance of this class is registered under that tag, so repeated failed posts do not stack
 * dialogs.
 */
package me.welretor.ui.activityfeed.inline_comment

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import me.welretor.ahpannualinternational1.R

class InlineCommentPostErrorDialog : DialogFragment() {
  companion object {
    fun showIfAbsent(fragmentManager: FragmentManager) {
      // Only show the dialog if none with this tag is present yet
      val existingFragment = fragmentManager.findFragmentByTag("InlineCommentPostErrorDialog")
      if (existingFragment !is InlineCommentPostErrorDialog) {
        InlineCommentPostErrorDialog().show(fragmentManager, "InlineCommentPostErrorDialog")
      }
    }
  }

  override fun onCreateDialog(bundle: Bundle?): Dialog {
    // activity!! throws if the fragment is not attached when the dialog is built.
    return AlertDialog.Builder(activity!!)
        .setTitle(R.string.Error)
        .setMessage(R.string.Posting_a_comment_requires_at_least_one_character)
        .setPositiveButton(R.string.ok, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
        .create()
  }
}
