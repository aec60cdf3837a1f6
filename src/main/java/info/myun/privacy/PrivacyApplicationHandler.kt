package info.myun.privacy

/**
 * 隐私弹框处理回调
 */
@Deprecated("已废弃，请使用PrivacyApplication")
interface PrivacyApplicationHandler {
    /**
     * 当用户同意使用我们的App时调用，处理完成后调用callback
     */
    fun onAgreePrivacy(callback: PrivacyApplicationCallback)
}
