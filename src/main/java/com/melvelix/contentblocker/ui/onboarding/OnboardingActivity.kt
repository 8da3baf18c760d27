/*
 * Hosts the onboarding pager and acts only on view model events: page events move the pager, URL
 * events open a chooser, and the resume event replaces the task with the main screen. The view
 * model also observes this activity's lifecycle.
 */
package com.melvelix.contentblocker.ui.onboarding

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.melvelix.contentblocker.ui.main.MainActivity

import databinding.ActivityOnboardingBinding

import org.koin.androidx.viewmodel.ext.android.viewModel

class OnboardingActivity : AppCompatActivity() {
	private val viewModel: OnboardingViewModel by viewModel()

	private lateinit var binding: ActivityOnboardingBinding

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = ActivityOnboardingBinding.inflate(layoutInflater)
		setContentView(binding.root)
		lifecycle.addObserver(viewModel)
		binding.pager.adapter = OnboardingAdapter(this)
		// Swiping is off, so page changes come only from the view model's page events.
		binding.pager.isUserInputEnabled = false

		viewModel.resumeEvent.observe(this, ::onFinishEvent)
		viewModel.pageEvent.observe(this, ::onPageSelected)
		viewModel.urlEvent.observe(this, ::onUrlClicked)
	}

	override fun onBackPressed() {
		// Do nothing, disable back button press
	}

	private fun onFinishEvent(unit: Unit) {
		openMainScreen()
	}

	private fun onPageSelected(page: Page) {
		// Pager positions follow the Page enum's declaration order.
		binding.pager.currentItem = page.ordinal
	}

	private fun onUrlClicked(url: String) {
		openUrl(url)
	}

	private fun openMainScreen() {
		val intent = Intent(this, MainActivity::class.java)
		// Clearing the task removes onboarding from the back stack once the main screen opens.
		intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
		startActivity(intent)
		finish()
	}

	private fun openUrl(url: String) {
		val uriUrl = Uri.parse(url)
		val intent = Intent(Intent.ACTION_VIEW, uriUrl)
		startActivity(Intent.createChooser(intent, "Open with"))
	}
}
