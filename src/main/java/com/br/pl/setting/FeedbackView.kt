/*
 * Shows a feedback form as a draggable ViewWindow, with a live character count and a send button
 * that submits the text and an address field through SecDataManager. onCreate inflates the layout,
 * binds the views in initDate, registers for status bar height changes, and then attaches the text
 * watcher. That order matters because the watcher and the padding callback use the lateinit
 * fields. The send flow turns off the button's clicks until a result arrives. Closing the window
 * hides the soft keyboard first.
 */
package com.br.pl.setting

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.base.sdkbaselib.thread.ThreadManager
import com.br.pl.R
import com.br.pl.base.ui.statusbar.StatusBarHeightChangeListener
import com.br.pl.base.ui.statusbar.StatusBarManager
import com.br.pl.base.ui.viewwindow.ViewWindow
import com.br.pl.base.ui.viewwindow.ViewWindowManager
import com.br.pl.data.DataResultListener
import com.br.pl.data.SecDataManager
import com.br.pl.utils.InputMethodManagerUtil
import com.br.pl.utils.ToastUtil

class FeedbackView(context: Context, vararg objects: Any): ViewWindow(context, *objects), View.OnClickListener, StatusBarHeightChangeListener {
    companion object {
        /**
         * The single empty-string argument fills the vararg objects that are passed on to
         * ViewWindow.
         */
        fun show(context: Context) {
            ViewWindowManager.showViewWindow(context, FeedbackView(context, ""))
        }
    }

    private lateinit var mMain: LinearLayout
    private lateinit var mBack: ImageView
    private lateinit var mSend: TextView
    private lateinit var mFeedbackContent: EditText
    private lateinit var mAdd: ImageView
    private lateinit var mCount: TextView
    private lateinit var mAddress: EditText

    override fun onCreate() {
        super.onCreate()
        val view = View.inflate(context, R.layout.feedback_view, this)

        initDate(view)

        setDragEnable(true)
        StatusBarManager.registerStatusBarHeightChangeListener(this)

        mFeedbackContent.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Shows the full length of the current text, so typing "abc" displays 3. The
                // watcher's other two callbacks do nothing.
                mCount.text = s?.length.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun initDate(view: View) {
        mMain = view.findViewById(R.id.feedback_ll_main)
        mSend = view.findViewById(R.id.feedback_tv_send)
        mSend.setOnClickListener(this)
        mBack = view.findViewById(R.id.feedback_iv_back)
        mBack.setOnClickListener(this)
        mCount = view.findViewById(R.id.feedback_tv_input_count)
        mAdd = view.findViewById(R.id.feedback_iv_add)
        mAdd.setOnClickListener(this)
        mFeedbackContent = view.findViewById(R.id.feedback_et_content)
        mAddress = view.findViewById(R.id.feedback_et_address)
    }

    /**
     * Dispatch compares the clicked view itself against the bound fields, not by id, so only these
     * three views respond.
     */
    override fun onClick(v: View?) {
        v?.let {
            when(v) {
                mBack -> onBackPressed()
                mSend -> onClickSend()
                mAdd -> onClickAdd()
            }
        }
    }

    private fun onClickAdd() {
        ToastUtil.show(context, "点击添加按钮", true)
    }

    /**
     * Only an empty field is rejected: there is no trimming, so text made only of spaces is still
     * sent. The address is sent as typed and may be empty.
     */
    private fun onClickSend() {
        val content: String = mFeedbackContent.text.toString()
        if (content.length > 0) {
            // Clicks are disabled while the request is in flight, so repeated taps cannot send it
            // twice.
            mSend.isClickable = false
            SecDataManager.sendFeedback(content, mAddress.text.toString(), object : DataResultListener<String>{
                override fun onResult(code: Int, msg: String?, result: String?) {
                    // Zero is treated as success and closes the window; on any other code the user
                    // is told, and the window stays with the text typed, to send again.
                    if (code == 0) {
                        ToastUtil.show(context, "提交成功,感谢您的反馈", true)
                        // The close, like re-enabling the button below, is posted through
                        // ThreadManager.postInUI rather than run directly inside the result
                        // callback.
                        ThreadManager.postInUI(Runnable { onBackPressed() })
                    } else {
                        Log.d("upload", "fail")
                        ToastUtil.show(context, "提交失败,请稍后重试", true)
                        ThreadManager.postInUI(Runnable { mSend.isClickable = true })
                    }
                }

            })
        } else {
            // On empty input the user gets a prompt, no request is made, and the button stays
            // clickable.
            ToastUtil.show(context, "请输入您的反馈意见", true)
            Log.d("mFeedbackContent", content)
        }
    }

    override fun onBackPressed(): Boolean {
        close()
        return true
    }

    /**
     * The keyboard is hidden before the base class closes the window, so it does not remain on
     * screen after the text fields are gone.
     */
    override fun onClose() {
        InputMethodManagerUtil.hideKeyboard(this)
        super.onClose()
    }

    /**
     * Pads only the top of the root layout by the status bar height, so the form starts below the
     * status bar.
     */
    override fun onStatusBarHeightChange(statusBarHeight: Int) {
        mMain.setPadding(0, statusBarHeight, 0, 0)
    }
}
