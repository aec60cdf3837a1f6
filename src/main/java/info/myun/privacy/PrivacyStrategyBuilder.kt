/*
 * Collects the privacy dialog's version, title, content and clickable phrases through chained
 * setters, then build() wraps the builder in a strategy. That strategy passes the title, content
 * and phrase map to SplashPrivacyDialogFactory each time a factory is requested. Fields are read
 * when they are used, not when build() is called.
 */
package info.myun.privacy

import info.myun.privacy.ui.SplashPrivacyDialogFactory

class PrivacyStrategyBuilder {

    companion object {
        private const val PRIVACY_VERSION_DEFAULT = "v1"
    }

    internal var version: String = PRIVACY_VERSION_DEFAULT
    internal var title: String = "隐私政策"
    internal var content: String = ""
    internal var clickableSpans = mutableMapOf<String, () -> Unit>()

    fun setVersion(version: String): PrivacyStrategyBuilder {
        this.version = version
        return this
    }


    fun setTitle(title: String): PrivacyStrategyBuilder {
        this.title = title
        return this
    }


    fun setContent(content: String): PrivacyStrategyBuilder {
        this.content = content
        return this
    }

    /**
     * The text is a key matched against the content, so adding the same text twice keeps only the
     * last handler.
     */
    fun addContentClickableText(text: String, clickFunction: () -> Unit): PrivacyStrategyBuilder {
        this.clickableSpans[text] = clickFunction
        return this
    }

    fun build(): PrivacyStrategy {
        return PrivacyStrategyImpl(this);
    }

    /**
     * This class keeps the builder itself rather than copies of its fields, so setters called
     * after build() still change what it returns.
     */
    private class PrivacyStrategyImpl(private val builder: PrivacyStrategyBuilder) :
        PrivacyStrategy {


        override fun createPrivacyDialogFactory(): PrivacyDialogFactory {
            return SplashPrivacyDialogFactory(
                builder.title,
                builder.content,
                builder.clickableSpans
            )
        }

        override val privacyVersion: String get() {
            return builder.version
        }


    }

}
