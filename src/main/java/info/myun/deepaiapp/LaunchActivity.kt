/*
 * Entry screen that runs the privacy authorization with AppPrivacyStrategy. When
 * PrivacyManager.auth invokes the lambda, it opens MainActivity, finishes itself and passes 0 for
 * both transition animations.
 */
package info.myun.deepaiapp

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import info.myun.deepaiapp.privacy.AppPrivacyStrategy
import info.myun.privacy.PrivacyManager

class LaunchActivity : AppCompatActivity(R.layout.activity_launch) {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    PrivacyManager.auth(this, AppPrivacyStrategy(this)) {
      startActivity(
        Intent(
          this,
          MainActivity::class.java
        )
      ); finish(); overridePendingTransition(
      0,
      0
    )
    }
  }
}
