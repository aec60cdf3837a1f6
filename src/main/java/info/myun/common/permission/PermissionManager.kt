package info.myun.common.permission

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * 권한 관리자
 */
class PermissionManager(private val caller: FragmentActivity) {

    /**
     * 권한 호출자 생성하기
     * @return 권한 호출자 객체
     */
    fun createPermissionCaller(): PermissionCaller = PermissionCaller(caller)

    /**
     * Each read of these properties creates a new manager, and each createPermissionCaller
     * registers a fresh launcher. The Fragment version throws if the fragment is not attached.
     */
    companion object {

        /**
         * FragmentActivity 확장 프로퍼티 => PermissionManager 생성
         */
        val FragmentActivity.permissionManager: PermissionManager
            get() = PermissionManager(this)

        /**
         * Fragment 확장 프로퍼티 => PermissionManager 생성
         */
        val Fragment.permissionManager: PermissionManager
            get() = this.requireActivity().permissionManager
    }
}
