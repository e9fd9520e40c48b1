/*
 * Provides a non-cancelable loading dialog whose background image can spin while a foreground icon
 * cycles through three drawables. The rotation's listener drives the cycle: on start and on each
 * repeat it calls animateIcon, which advances iconIndex and fades the next icon in and out within
 * one rotation period. dismiss clears the rotation and resets the index, so a later show begins at
 * the first icon.
 */
package com.fenravo.smartfront.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView

import com.fenravo.smartfront.jienem.R
import com.fenravo.smartfront.tool.Logger
import com.fenravo.smartfront.tool.isContextAlive

class LoadingDialog(context: Context) : Dialog(context) {
    private val tag = "LoadingProgress"

    private val durationMillis = 1000
    private val icons = intArrayOf(R.drawable.loading_icon_1, R.drawable.loading_icon_2, R.drawable.loading_icon_3)
    /**
     * Set to -1 so the first animateIcon call lands on index 0.
     */
    private var iconIndex = -1

    /**
     * Built lazily on first use. Its listener looks up ivIcon, so it must start only after
     * onCreate has set the content view, or the !! throws.
     */
    private val rotateAnimation: RotateAnimation by lazy {
        // Turns from 0 to 180 degrees about the view's centre, once per second, repeating forever.
        RotateAnimation(0f, 180f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = durationMillis.toLong()
            interpolator = AnticipateOvershootInterpolator()
            repeatCount = Animation.INFINITE
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    Logger.log(tag, "onAnimationStart")

                    val ivIcon = findViewById<ImageView>(R.id.ivIcon)
                    animateIcon(ivIcon!!)
                }

                override fun onAnimationEnd(animation: Animation) {
                    Logger.log(tag, "onAnimationEnd")
                }

                override fun onAnimationRepeat(animation: Animation) {
                    Logger.log(tag, "onAnimationRepeat")

                    val ivIcon = findViewById<ImageView>(R.id.ivIcon)
                    animateIcon(ivIcon!!)
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before setContentView, because Android rejects window feature requests after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_loading_progress)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    private fun animateIcon(ivIcon: ImageView) {
        // Wraps after the last icon: with three icons, index 2 becomes 3 and resets to 0.
        iconIndex++
        if (iconIndex == icons.size) iconIndex = 0

        ivIcon.setImageResource(icons[iconIndex])

        val animationSet = AnimationSet(true)

        val fadeMillis: Long = 200

        val fadeIn = AlphaAnimation(0.0f, 1.0f)
        fadeIn.duration = fadeMillis
        fadeIn.fillAfter = true
        fadeIn.interpolator = AccelerateInterpolator()
        animationSet.addAnimation(fadeIn)

        val fadeOut = AlphaAnimation(1.0f, 0.0f)
        // Fade-out starts at 1000 - 200 = 800 ms and ends at 1000 ms, which matches one rotation
        // cycle.
        fadeOut.startOffset = durationMillis - fadeMillis
        // fillAfter keeps the icon hidden after fading until the next cycle restarts it.
        fadeOut.fillAfter = true
        fadeOut.duration = fadeMillis
        fadeOut.interpolator = AccelerateInterpolator()
        animationSet.addAnimation(fadeOut)
        ivIcon.startAnimation(animationSet)
    }

    override fun show() {
        super.show()

        if (context.isContextAlive()) {
            return
        } else {
            val ivBg = findViewById<ImageView>(R.id.ivBg)
            ivBg?.startAnimation(rotateAnimation)
        }
    }

    override fun dismiss() {
        super.dismiss()

        val ivBg = findViewById<ImageView>(R.id.ivBg)
        ivBg?.clearAnimation()

        iconIndex = -1
    }
}
