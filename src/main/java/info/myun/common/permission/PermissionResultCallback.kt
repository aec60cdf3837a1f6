package info.myun.common.permission

/**
 * 권한 요청 결과 처리 콜백 함수
 */
fun interface PermissionResultCallback {

    /**
     * 권한 요청 결과 처리
     * @param result [key] => 권한 명 | [value] => 권한 허용 여부
     */
    fun onCallback(result: Map<String, Boolean>)
}
