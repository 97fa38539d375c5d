/*
 * Collects bank card details and a phone number, and gates saving on an SMS verification code.
 * Tapping the code link asks SMSSDK to send a code and starts a background countdown thread that
 * posts ticks to handler, which relabels the link and re-enables it when the count ends. SMSSDK
 * results arrive through eventHandler, which forwards them as messages to the same handler, so all
 * view changes happen there. The save button checks the five fields in turn and submits the code
 * only when all are filled; onDestroy unregisters the SMS handlers registered in onCreate.
 */
package com.dorlania.fApp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.dorlania.fApp.R;

public class AddBankCardActivity extends Activity {

    private TextView mAddBankCardBack;
    private EditText mUserBankName;
    private EditText mBankCardNums;
    private EditText mBankCardUserName;
    private EditText mPhoneNums;
    private Button mAddBankNumsSave;
    private EditText mMobCode;
    private TextView mCollectMobCode;

    /**
     * Message what-codes for handler; SMSSDK results are sent with what left at 0, so they fall to
     * the last branch of handleMessage.
     */
    public static final int CHANGE_TIME = 100;
    public static final int AGAIN_GET_AUTHCODE = 200;
    /**
     * Seconds shown on the countdown; the countdown thread decrements it and the
     * AGAIN_GET_AUTHCODE message resets it to 30 for the next request.
     */
    int mSecondsLeft = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);

        mAddBankCardBack = (TextView) findViewById(R.id.tv_add_bank_card_back);
        mAddBankCardBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mUserBankName = (EditText) findViewById(R.id.et_user_bank_name);
        mBankCardNums = (EditText) findViewById(R.id.et_bank_card_nums);
        mBankCardUserName = (EditText) findViewById(R.id.et_bank_card_user_name);
        mPhoneNums = (EditText) findViewById(R.id.et_phone_nums);
        mCollectMobCode = (TextView) findViewById(R.id.tv_collect_mob_code);

        // Registered before any tap can request a code, so the send result reaches handler;
        // onDestroy undoes it with unregisterAllEventHandler.
        SMSSDK.registerEventHandler(eventHandler);

        mCollectMobCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNums = mPhoneNums.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNums)){
                    Toast.makeText(getApplicationContext(),"手机号码不能为空",Toast.LENGTH_SHORT).show();
                }else {
                    SMSSDK.getVerificationCode("86",phoneNums);
                    // Disables the link until the countdown ends, so a second countdown thread
                    // cannot start while one is running.
                    mCollectMobCode.setClickable(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Sends a tick, then sleeps a second and decrements: starting at 30
                            // the label shows 30 down to 1, and after about 30 seconds the reset
                            // message follows.
                            while (mSecondsLeft > 0){
                                handler.sendEmptyMessage(CHANGE_TIME);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                mSecondsLeft--;
                            }
                            handler.sendEmptyMessage(AGAIN_GET_AUTHCODE);
                        }
                    }).start();
                }
            }
        });

        mMobCode = (EditText) findViewById(R.id.et_mob_code);

        mAddBankNumsSave = (Button) findViewById(R.id.btn_add_bank_nums_save);
        mAddBankNumsSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in screen order and only the first empty one is reported;
                // whitespace-only input counts as empty because of trim().
                if ("".equals(mUserBankName.getText().toString().trim())) {
                    Toast.makeText(AddBankCardActivity.this, "开户行不能为空！", Toast.LENGTH_SHORT).show();
                } else if ("".equals(mBankCardNums.getText().toString().trim())) {
                    Toast.makeText(AddBankCardActivity.this, "账号不能为空！", Toast.LENGTH_SHORT).show();
                } else if ("".equals(mBankCardUserName.getText().toString().trim())) {
                    Toast.makeText(AddBankCardActivity.this, "开户人姓名不能为空！", Toast.LENGTH_SHORT).show();
                } else if ("".equals(mPhoneNums.getText().toString().trim())) {
                    Toast.makeText(AddBankCardActivity.this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
                } else if ("".equals(mMobCode.getText().toString().trim())){
                    Toast.makeText(AddBankCardActivity.this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
                }else {
                    // The outcome arrives later through eventHandler as
                    // EVENT_SUBMIT_VERIFICATION_CODE.
                    SMSSDK.submitVerificationCode("86",mPhoneNums.getText().toString().trim(),mMobCode.getText().toString().trim());
                }
            }
        });

    }

    EventHandler eventHandler = new EventHandler(){
        @Override
        public void afterEvent(int event, int result, Object data) {
            // Packs event and result into arg1 and arg2 and the payload into obj, so handleMessage
            // can unpack them on the handler's thread.
            Message msg = new Message();
            msg.arg1 = event;
            msg.arg2 = result;
            msg.obj = data;
            handler.sendMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SMSSDK.unregisterAllEventHandler();
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A tick reads mSecondsLeft when it is handled and shows it in the resend label.
            if (msg.what == CHANGE_TIME){
                mCollectMobCode.setText("重新发送("+mSecondsLeft+")");
            }else if (msg.what == AGAIN_GET_AUTHCODE){
                mCollectMobCode.setClickable(true);
                mCollectMobCode.setText("获取验证码");
                mSecondsLeft = 30;
            }else {
                int event = msg.arg1;
                int result = msg.arg2;
                Object data = msg.obj;

                Log.d("TTTT","event="+event+",result="+result);
                // Only a completed code request and a failed submit show a toast; other event and
                // result pairs are only logged.
                if (result == SMSSDK.RESULT_COMPLETE){
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){

                    }else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE){
                        Toast.makeText(getApplicationContext(),"验证码已经发送",Toast.LENGTH_SHORT).show();
                    }
                }else if (result == SMSSDK.RESULT_ERROR){
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
                        Toast.makeText(getApplicationContext(),"验证码错误，请检查",Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }
    };
}
