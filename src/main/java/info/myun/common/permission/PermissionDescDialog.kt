package info.myun.common.permission

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * 权限说明弹框：系统询问权限时显示权限的用途
 */
class PermissionDescDialog : AppCompatDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setMessage(requireArguments().getString(ARG_DESCRIPTION))
            .create()
    }

    companion object {
        private const val ARG_DESCRIPTION = "description"

        fun show(fragmentManager: FragmentManager, tag: String, description: String): DialogFragment {
            return PermissionDescDialog().apply {
                arguments = bundleOf(ARG_DESCRIPTION to description)
                show(fragmentManager, tag)
            }
        }
    }
}
