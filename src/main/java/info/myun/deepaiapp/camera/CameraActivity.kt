/*
 * Bare activity that inflates activity_camera and is launched for a result by
 * AppHybridObject.camera.
 */
package info.myun.deepaiapp.camera

import androidx.appcompat.app.AppCompatActivity
import info.myun.deepaiapp.R

class CameraActivity : AppCompatActivity(R.layout.activity_camera)
