/*
 * Builds each tool panel in code and adds it to this FrameLayout, either centred or in the top-end
 * corner. Every show method first removes the previous panel of its kind, so at most one of each
 * is on screen. Each panel is held in a field that its close method clears, and release calls all
 * of them. Only the responder talks back to the class, sending the uid given to init to the
 * teacher. The praise ranking is a RankView passed in by the caller and is only shown, hidden or
 * refreshed here.
 */
package com.jalnelia.aclass.view;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.common.entity.protomsg.CwAnswerCardMsg;
import com.common.entity.protomsg.CwRandomPickerMsg;
import com.common.entity.protomsg.CwResponderMsg;
import com.google.gson.JsonObject;
import com.huomiao.ameeting.R;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.view.tools.RandomPickerView;
import com.jalnelia.rtc.youke.WenbaYoukeSdk;

/**
 * The teacher's classroom tools as a student sees them, each a panel over the classroom: the
 * answer card (choose A to D and submit), the countdown, the dice, the responder (the first to
 * press answers; the press goes to the teacher) and the random picker; and the praise ranking.
 */
public class AssistToolsContainer extends FrameLayout {
    /**
     * How long the roll animation spins before the number appears; the dice panel is removed after
     * four times this.
     */
    private static final long DICE_ROLL_MS = 1000;
    /**
     * Set by init and sent with the responder answer; it stays 0 until init runs.
     */
    private int uid;
    private View answerCard;
    private TextView countDownView;
    private CountDownTimer countDownTimer;
    private TextView diceView;
    private LinearLayout responderView;
    private TextView responderResult;
    private RandomPickerView randomPicker;

    public AssistToolsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Activity activity, int uid, String nickName, String courseId, boolean replay) {
        this.uid = uid;
    }

    public void onEnterRoom(int role, HeadStageLayout headStage, FrameLayout contentLayout) {
    }

    /**
     * WRAP_CONTENT at the centre of the container, used by every panel except the countdown.
     */
    private LayoutParams centered() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    private void removePanel(View panel) {
        if (panel != null) {
            // clearAnimation stops a roll that is still spinning, so the view can leave at once.
            panel.clearAnimation();
            removeView(panel);
        }
    }

    private TextView newText(int textSizeSp) {
        TextView view = new TextView(getContext());
        view.setTextSize(textSizeSp);
        view.setTextColor(getResources().getColor(R.color.views_text));
        view.setBackgroundColor(getResources().getColor(R.color.views_panel_bg));
        view.setGravity(Gravity.CENTER);
        // 12 dp converted to pixels: at a density of 2.0 the padding is 24 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /**
     * selected is 1-based: 1 checks A and 4 checks D, while 0 or any other value leaves all four
     * unchecked.
     */
    public void showAnswerCard(CwAnswerCardMsg msg, int selected) {
        closeAnswerCard();
        LinearLayout card = new LinearLayout(getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(getResources().getColor(R.color.views_panel_bg));
        TextView title = newText(16);
        title.setText(R.string.views_answer_card);
        card.addView(title);
        LinearLayout options = new LinearLayout(getContext());
        String[] letters = {"A", "B", "C", "D"};
        for (int i = 0; i < letters.length; i++) {
            ToggleButton option = new ToggleButton(getContext());
            option.setTextOn(letters[i]);
            option.setTextOff(letters[i]);
            option.setChecked(selected == i + 1);
            options.addView(option);
        }
        card.addView(options);
        Button submit = new Button(getContext());
        submit.setText(R.string.views_submit);
        submit.setOnClickListener(v -> closeAnswerCard());
        card.addView(submit);
        answerCard = card;
        addView(card, centered());
    }

    public void closeAnswerCard() {
        removePanel(answerCard);
        answerCard = null;
    }

    /**
     * time in seconds.
     */
    public void showCountDown(int time, HeadStageLayout headStage, FrameLayout contentLayout) {
        // Closing first cancels the old timer; otherwise it would keep ticking into a view that is
        // no longer shown.
        closeCountDown();
        countDownView = newText(22);
        addView(countDownView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Ticks every second for time seconds; time * 1000L keeps the multiplication in long.
        countDownTimer = new CountDownTimer(time * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up, so a 90-second countdown whose first tick comes at
                // 89950 ms reads (89950 + 999) / 1000 = 90 s, shown as 01:30.
                long seconds = (millisUntilFinished + 999) / 1000;
                countDownView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
            }

            @Override
            public void onFinish() {
                // Because of the rounding up, the last tick can show 00:01 while a few
                // milliseconds remain, so onFinish writes 00:00.
                countDownView.setText("00:00");
            }
        }.start();
    }

    public void closeCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        removePanel(countDownView);
        countDownView = null;
    }

    /**
     * Rolls for a moment and then shows number; without animate the dice just shows it.
     */
    public void rollDice(int number, boolean animate) {
        // A new roll replaces the current dice at once, even in the middle of an animation.
        removePanel(diceView);
        diceView = newText(40);
        addView(diceView, centered());
        if (!animate) {
            diceView.setText(String.valueOf(number));
            return;
        }
        // The delayed lambdas capture this local view instead of the field, so the steps of an
        // older roll act on that roll's own view and never on a newer dice.
        TextView dice = diceView;
        dice.setText("?");
        // Two full turns around the view's own centre.
        RotateAnimation roll = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        roll.setDuration(DICE_ROLL_MS);
        dice.startAnimation(roll);
        dice.postDelayed(() -> dice.setText(String.valueOf(number)), DICE_ROLL_MS);
        // The dice removes itself 4000 ms after an animated roll; a roll without animation stays
        // until the next roll or release.
        dice.postDelayed(() -> removePanel(dice), DICE_ROLL_MS * 4);
    }

    public void showResponder(CwResponderMsg msg) {
        // Opening the responder again gives a fresh, enabled button, because the old panel is
        // removed first.
        closeResponder();
        responderView = new LinearLayout(getContext());
        responderView.setOrientation(LinearLayout.VERTICAL);
        Button press = new Button(getContext());
        press.setText(R.string.views_responder);
        press.setOnClickListener(v -> {
            // The button is disabled before sending, so each panel allows only one press.
            press.setEnabled(false);
            sendResponderAnswer();
        });
        responderView.addView(press);
        responderResult = newText(16);
        // Hidden until showResponderResult has a result to show.
        responderResult.setVisibility(GONE);
        responderView.addView(responderResult);
        addView(responderView, centered());
    }

    /**
     * The answer goes to the teacher as a responder stop (type 23) from a student with the own
     * uid; the teacher's stop to everyone names who was first.
     */
    private void sendResponderAnswer() {
        JsonObject data = new JsonObject();
        // The payload is {"ver":1,"type":23,"data":{"student":1,"uid":uid}}, turned into bytes
        // with the platform's default charset.
        data.addProperty("student", 1);
        data.addProperty("uid", uid);
        JsonObject msg = new JsonObject();
        msg.addProperty("ver", 1);
        msg.addProperty("type", 23);
        msg.add("data", data);
        byte[] bytes = msg.toString().getBytes();
        CourseSession session = CourseSession.getInstance();
        // Without a session or an SDK instance the press goes nowhere, and the button stays
        // disabled.
        if (session != null && WenbaYoukeSdk.getInstance() != null) {
            WenbaYoukeSdk.getInstance().sendCtrlMessage(session.getTeacherUid(), 1, bytes);
        }
    }

    /**
     * An empty name means nobody answered.
     */
    public void showResponderResult(String name) {
        // When no panel is open, one is built first, so the result always has a view to go into;
        // the button of that new panel is enabled.
        if (responderView == null) {
            showResponder(null);
        }
        responderResult.setVisibility(VISIBLE);
        // views_responder_result is a format string that takes the name as its argument.
        responderResult.setText(name.isEmpty() ? getResources().getString(R.string.views_responder_none)
                : getResources().getString(R.string.views_responder_result, name));
    }

    public void closeResponder() {
        removePanel(responderView);
        responderView = null;
        responderResult = null;
    }

    public void showRandomPicker(CwRandomPickerMsg msg) {
        closeRandomPicker();
        randomPicker = new RandomPickerView(getContext());
        randomPicker.setCwRandomPickerMsg(msg);
        addView(randomPicker, centered());
        randomPicker.start();
    }

    public void closeRandomPicker() {
        if (randomPicker != null) {
            randomPicker.stop();
        }
        removePanel(randomPicker);
        randomPicker = null;
    }

    /**
     * type 1: the teacher opened (or changed) the ranking; 2: closed it.
     */
    public void handleRankKv(RankView rankView, int type, byte[] content) {
        if (rankView == null) {
            return;
        }
        // Any type other than 2 reloads the ranking through refresh and shows it, so an open and a
        // change are handled the same way.
        if (type == 2) {
            rankView.setVisibility(GONE);
            return;
        }
        rankView.refresh();
        rankView.setVisibility(VISIBLE);
    }

    public void refreshRank(RankView rankView) {
        if (rankView != null) {
            rankView.refresh();
        }
    }

    /**
     * Each close method tolerates a panel that was never shown, so release can run at any time and
     * more than once.
     */
    public void release() {
        closeAnswerCard();
        closeCountDown();
        closeResponder();
        closeRandomPicker();
        removePanel(diceView);
        diceView = null;
    }
}
