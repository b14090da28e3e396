/*
 * Shows one conversation participant's details and offers either a remove or a leave action.
 * onCreate reads everything it displays from intent extras, fills the avatar, email, name, role
 * and status views, and picks which action button to show by comparing the signed-in user's email
 * with the participant's email and checking the isCurrentUserOwner extra. The click handlers call
 * removeParticipant or leaveConversation. Each shows a non-cancelable progress dialog while an
 * asynchronous Retrofit call runs. On success it starts another activity as the root of a fresh
 * task, and on failure it reports the error in the layout.
 */
package com.ralnozo.bondle.conversation

import android.app.ProgressDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.ralnozo.bondle.BondleApp
import com.ralnozo.bondle.R
import com.ralnozo.bondle.common.BaseAppCompatActivity
import com.ralnozo.bondle.databinding.ActivityParticipantDetailBinding
import com.ralnozo.bondle.model.RemoveParticipantResponse
import com.ralnozo.bondle.service.RetrofitServiceFactory
import com.ralnozo.bondle.utils.Utils
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import android.content.Intent

class ParticipantDetailActivity : BaseAppCompatActivity() {
    /**
     * Assigned first thing in onCreate; the network callbacks also read it to find the layout for
     * error messages.
     */
    lateinit var binding: ActivityParticipantDetailBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityParticipantDetailBinding.inflate(
            layoutInflater)
        setContentView(binding.root)
        binding.toolbar.title = getString(R.string.participants)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A missing string extra gives null, and a missing boolean extra gives false, so a
        // participant with no extras shows as a waiting, non-owner participant.
        val email = getIntent().getStringExtra("email")
        val displayName = getIntent().getStringExtra("displayName")
        val avatar = getIntent().getStringExtra("avatar")
        val owner = getIntent().getBooleanExtra("owner", false)
        val accepted = getIntent().getBooleanExtra("accepted", false)
        val isCurrentUserOwner = getIntent().getBooleanExtra("isCurrentUserOwner",false)
        val conversationId = getIntent().getStringExtra("conversationId")
        val participantId = getIntent().getStringExtra("participantId")

        // The avatar URL is enlarged by swapping its size segment. For example,
        // ".../avatar/100/x.png" loads as ".../avatar/250/x.png", and URLs without "avatar/100"
        // load unchanged. The orange contacts icon shows while loading and stands in when there is
        // no avatar.
        if (avatar != null && !TextUtils.isEmpty(avatar)) {
            val largeAvatarUrl = avatar.replace("avatar/100", "avatar/250")
            Glide.with(this).load(largeAvatarUrl)
                .placeholder(R.drawable.ic_icon_menu_contacts_orange).into(
                binding.avtar)
        } else {
            binding.avtar.setImageResource(R.drawable.ic_icon_menu_contacts_orange)
        }
        binding.email.text = email

        binding.name.setText(displayName)
        binding.role.text = Utils.getHtmlContent(
            if (owner) getString(R.string.role_owner) else getString(R.string.role_participant))
        binding.status.text = Utils.getHtmlContent(
            if (accepted) getString(R.string.status_joined) else getString(R.string.status_wait))
        binding.status.setCompoundDrawablesWithIntrinsicBounds(0, 0,
            if (accepted) R.drawable.ic_icon_participant_added else R.drawable.ic_icon_clock, 0)
        // Both buttons start hidden, and the checks below reveal at most one of them. If no user
        // is signed in, neither is shown.
        binding.removeButton.visibility = View.GONE
        binding.leaveButton.visibility = View.GONE
        var isCurrentUser: Boolean = false
        if (BondleApp.USER != null) {
            // A missing email extra becomes the text "null" through toString, so it never matches
            // a real address.
            isCurrentUser = BondleApp.USER!!.email!!.contentEquals(email.toString())
            // An owner viewing someone else gets Remove. Anyone viewing their own entry gets
            // Leave, owner or not. A non-owner viewing someone else gets neither.
            if (isCurrentUserOwner && !isCurrentUser) {
                binding.removeButton.visibility = View.VISIBLE
            } else if (isCurrentUser) {
                binding.leaveButton.visibility = View.VISIBLE
            }
        }
        binding.removeButton.setOnClickListener(
            View.OnClickListener {
                // Clicks do nothing when the intent did not supply the ids the request needs.
                if (conversationId != null && participantId != null) {
                    removeParticipant(conversationId, participantId)
                }
            })
        binding.leaveButton.setOnClickListener(
            View.OnClickListener {
                if (conversationId != null) {
                    leaveConversation(conversationId)
                }
            })
    }

    /**
     * The dialog cannot be cancelled, so the screen stays blocked until one of the callbacks
     * dismisses it.
     */
    fun removeParticipant(conversationId: String, participantId: String) {
        val pd = ProgressDialog(this)
        pd.setMessage(getString(R.string.processing))
        pd.setCancelable(false)
        pd.show()
        RetrofitServiceFactory.getConversationService().removeParticipant(conversationId,
            participantId)
            .enqueue(object : Callback<RemoveParticipantResponse?> {
                public override fun onResponse(
                    call: Call<RemoveParticipantResponse?>,
                    response: Response<RemoveParticipantResponse?>,
                ) {
                    // The dialog is dismissed before branching, so it closes on every response
                    // path.
                    pd.dismiss()
                    if (response.isSuccessful()) {
                        val intent =
                            Intent(this@ParticipantDetailActivity, ParticipantActivity::class.java)
                        // CLEAR_TASK together with NEW_TASK discards the current task and makes
                        // ParticipantActivity its root, so Back cannot return to this detail
                        // screen. Note that the extra key here is "conversation_id", not the
                        // "conversationId" key this activity reads.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtra("conversation_id", conversationId)
                        startActivity(intent)
                        return
                    } else {
                        try {
                            // If handleError throws an IOException, the removal error text plus
                            // the exception message is shown instead.
                            Utils.handleError(this@ParticipantDetailActivity, response)
                        } catch (e: IOException) {
                            Utils.showLongErrorMessage(binding.constraintLayout,
                                getString(R.string.error_removing_participant) + e.message)
                        }
                    }
                }

                // Runs when the request never produced a response, for example on a network error,
                // so there is no status code to report.
                public override fun onFailure(
                    call: Call<RemoveParticipantResponse?>,
                    t: Throwable,
                ) {
                    Utils.showLongErrorMessage(binding.constraintLayout,
                        getString(R.string.failure_removing_participant) + t.message)
                    pd.dismiss()
                }
            })
    }


    /**
     * The response body is Void, so only the HTTP status decides the outcome. On success the user
     * lands on ConversationActivity as a new task root with no extras.
     */
    private fun leaveConversation(conversationId: String) {
        val pd = ProgressDialog(this)
        pd.setMessage(getString(R.string.processing))
        pd.setCancelable(false)
        pd.show()
        RetrofitServiceFactory.getConversationService().leaveConversation(conversationId)
            .enqueue(object : Callback<Void?> {
                public override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                    pd.dismiss()
                    if (response.isSuccessful()) {
                        val intent =
                            Intent(this@ParticipantDetailActivity, ConversationActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        return
                    } else {
                        try {
                            Utils.handleError(this@ParticipantDetailActivity, response)
                        } catch (e: IOException) {
                            Utils.showLongErrorMessage(binding.constraintLayout,
                                getString(R.string.error_to_leave_conversation) + e.message)
                        }
                    }
                }

                // The message is shown before the dialog is dismissed, which is the reverse of the
                // order in onResponse.
                public override fun onFailure(call: Call<Void?>, t: Throwable) {
                    Utils.showLongErrorMessage(binding.constraintLayout,
                        getString(R.string.failure_to_leave_conversatioon) + t.message)
                    pd.dismiss()
                }
            })
    }
}
