/*
 * Inflates the tool layout and wires each button in the constructor. A tool click goes through
 * chooseTool, which stores the current tool and sends it to the UI data provider's callback as
 * either an appliance or a draw tool. chooseTool also tells the pen-state listener whether pen or
 * eraser is active and which pen type number applies. The provider's UI config decides whether the
 * board tools are enabled, and disabling them falls back to the clicker. Callers feed the chat
 * text, member count, mute, group, camera and hand visibility; release drops the listeners and the
 * provider.
 */
package com.jalnelia.aclass.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.base.whiteboard.PxxUiDataProvider;
import com.base.whiteboard.WhiteboardApplianceType;
import com.common.entity.ChatMessage;
import com.common.entity.protomsg.CwHandupMsg;
import com.common.entity.protomsg.ProtoMsgCodec;
import com.google.gson.JsonObject;
import com.huomiao.ameeting.R;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.rtc.youke.WenbaYoukeSdk;
import com.velnovio.data_module.enitiy.ConnectCourse;

/**
 * The classroom's tool bar and side panels: the board tools (clicker, pen, select, eraser, text,
 * line, arrow, oval, rectangle),
 * hand-up, settings and the member list button with the count of members; the chat; the member
 * list panel; the text input of the text tool. The bar sits beside the board or below it. Tool
 * choices go to the UI data provider's callback and to the pen-state listener.
 */
public class CourseToolsView extends FrameLayout {

    /**
     * The penType numbers come from chooseTool: 0 pen, 1 select, 2 text, 3 line, 4 arrow, 5
     * circle, 6 rect. Clicker and eraser also give 0, with penActive false.
     */
    public interface PenStateChangeListener {
        void onPenStateChanged(boolean penActive, int penType);

        void onEraserStateChanged(boolean eraserMode);
    }

    public interface TextInputListener {
        void onTextInput(String text);
    }

    private final LinearLayout toolsContainer;
    private final TextView memberCountView;
    private final TextView chatView;
    private final TextView groupInfoView;
    private final View muteView;
    private final View cameraView;
    private final View handView;
    private final UserInfoListView userInfoList;
    private final View textInputLayout;
    private final EditText textInput;
    /**
     * The tools that setToolsEnabled switches. The clicker is not among them, so it stays usable.
     */
    private final View[] boardTools;
    private PxxUiDataProvider uiDataProvider;
    private PenStateChangeListener penStateListener;
    /**
     * Starts at the clicker, which reset and a disabled config also return to.
     */
    private WhiteboardApplianceType tool = WhiteboardApplianceType.Clicker;
    private TextInputListener textInputListener;

    public CourseToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_course_tools, this, true);
        toolsContainer = findViewById(R.id.classin_tools_container);
        memberCountView = findViewById(R.id.tool_member_count);
        chatView = findViewById(R.id.chat_list);
        groupInfoView = findViewById(R.id.group_info);
        muteView = findViewById(R.id.tool_mute);
        cameraView = findViewById(R.id.tool_camera);
        handView = findViewById(R.id.tool_hand);
        userInfoList = findViewById(R.id.user_info_list);
        textInputLayout = findViewById(R.id.text_input_layout);
        textInput = findViewById(R.id.text_input);
        boardTools = new View[]{findViewById(R.id.tool_pen), findViewById(R.id.tool_select),
                findViewById(R.id.tool_eraser), findViewById(R.id.tool_text), findViewById(R.id.tool_line),
                findViewById(R.id.tool_arrow), findViewById(R.id.tool_circle), findViewById(R.id.tool_rect)};

        findViewById(R.id.tool_clicker).setOnClickListener(v -> chooseTool(v, WhiteboardApplianceType.Clicker));
        findViewById(R.id.tool_pen).setOnClickListener(v -> chooseTool(v, WhiteboardApplianceType.Pen));
        findViewById(R.id.tool_select).setOnClickListener(v -> chooseTool(v, WhiteboardApplianceType.Select));
        findViewById(R.id.tool_eraser).setOnClickListener(v -> chooseTool(v, WhiteboardApplianceType.Eraser));
        findViewById(R.id.tool_text).setOnClickListener(v -> chooseTool(v, WhiteboardApplianceType.Text));
        findViewById(R.id.tool_line).setOnClickListener(v -> chooseTool(v, WhiteboardApplianceType.Line));
        findViewById(R.id.tool_arrow).setOnClickListener(v -> chooseTool(v, WhiteboardApplianceType.Arrow));
        findViewById(R.id.tool_circle).setOnClickListener(v -> chooseTool(v, WhiteboardApplianceType.Circle));
        findViewById(R.id.tool_rect).setOnClickListener(v -> chooseTool(v, WhiteboardApplianceType.Rect));
        findViewById(R.id.tool_setting).setOnClickListener(v -> {
            // Without a provider or a callback, the settings click does nothing.
            if (uiDataProvider != null && uiDataProvider.getCallback() != null) {
                uiDataProvider.getCallback().onSettingClick(v);
            }
        });
        findViewById(R.id.tool_members).setOnClickListener(v -> {
            // The button toggles the panel, and the list is refreshed only when it opens.
            userInfoList.setVisibility(userInfoList.getVisibility() == VISIBLE ? GONE : VISIBLE);
            if (userInfoList.getVisibility() == VISIBLE) {
                userInfoList.refreshMembers();
            }
        });
        handView.setOnClickListener(v -> raiseHand());
        findViewById(R.id.text_input_ok).setOnClickListener(v -> {
            // Hides the panel, hands the text to the listener last set by showTextInput, then
            // empties the field. An empty field still calls onTextInput with an empty string.
            textInputLayout.setVisibility(GONE);
            if (textInputListener != null) {
                textInputListener.onTextInput(textInput.getText().toString());
            }
            textInput.setText("");
        });
    }

    private void chooseTool(View view, WhiteboardApplianceType type) {
        tool = type;
        // Null when no provider is set; the tool is still stored and the pen listener still told.
        PxxUiDataProvider.Callback callback = uiDataProvider == null ? null : uiDataProvider.getCallback();
        switch (type) {
            // Clicker, select and eraser go out as appliances; every other type counts as a draw
            // tool.
            case Clicker:
            case Select:
            case Eraser:
                if (callback != null) {
                    callback.onApplianceChanged(view, type);
                }
                break;
            default:
                if (callback != null) {
                    callback.onDrawToolChanged(view, type);
                }
                break;
        }
        if (penStateListener != null) {
            // Eraser reports eraser on and pen off, while clicker reports both off.
            penStateListener.onEraserStateChanged(type == WhiteboardApplianceType.Eraser);
            // Select counts as pen-active. Choosing Select gives onPenStateChanged(true, 1), Text
            // gives (true, 2), Pen gives (true, 0) and Eraser gives (false, 0).
            boolean pen = type != WhiteboardApplianceType.Clicker && type != WhiteboardApplianceType.Eraser;
            penStateListener.onPenStateChanged(pen, type == WhiteboardApplianceType.Select ? 1 : type == WhiteboardApplianceType.Text ? 2
                    : type == WhiteboardApplianceType.Line ? 3 : type == WhiteboardApplianceType.Arrow ? 4
                    : type == WhiteboardApplianceType.Circle ? 5 : type == WhiteboardApplianceType.Rect ? 6 : 0);
        }
    }

    /**
     * The hand-up goes to the teacher and shows on the own head.
     */
    private void raiseHand() {
        CourseSession session = CourseSession.getInstance();
        // Without a session or an SDK instance, the hand-up is dropped silently.
        if (session == null || WenbaYoukeSdk.getInstance() == null) {
            return;
        }
        CwHandupMsg msg = new CwHandupMsg();
        msg.uid = CourseSession.getSelfUid();
        JsonObject json = new JsonObject();
        ProtoMsgCodec.encodeTo(msg, json);
        // The message is encoded into JSON and its text bytes are sent to the teacher's uid.
        WenbaYoukeSdk.getInstance().sendCtrlMessage(session.getTeacherUid(), 1, json.toString().getBytes());
        // The own hand shows at once, without waiting for any reply.
        session.refreshSelfHand();
    }

    public void setUiDataProvider(PxxUiDataProvider provider) {
        this.uiDataProvider = provider;
        // The context must be a LifecycleOwner. Each config re-applies the enabled state, so a
        // disabled config forces the clicker.
        provider.getUiConfig().observe((LifecycleOwner) getContext(), config -> setToolsEnabled(config.isToolsEnabled()));
    }

    public void setSessionParam(ConnectCourse connectCourse) {
    }

    public void setActivity(Activity activity) {
    }

    public void setPenStateChange(PenStateChangeListener listener) {
        this.penStateListener = listener;
    }

    /**
     * Below the board the bar lies along the bottom, y above the bottom edge; beside it the bar
     * stands at the left, x from the left edge.
     */
    public void setToolsPosition(int x, int y, boolean bottom) {
        LayoutParams params = (LayoutParams) toolsContainer.getLayoutParams();
        // Only the margin for the chosen side is kept and the other is zeroed: bottom with x 40
        // and y 20 gives left 0 and bottom 20.
        params.leftMargin = bottom ? 0 : x;
        params.bottomMargin = bottom ? y : 0;
        params.gravity = bottom ? android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL
                : android.view.Gravity.START | android.view.Gravity.CENTER_VERTICAL;
        toolsContainer.setLayoutParams(params);
    }

    /**
     * Changes only the orientation; setToolsPosition decides where the bar sits.
     */
    public void layoutSide() {
        toolsContainer.setOrientation(LinearLayout.VERTICAL);
    }

    public void layoutBottom() {
        toolsContainer.setOrientation(LinearLayout.HORIZONTAL);
    }

    public void onBoardSizeChanged(int width, int height, boolean belowBoard) {
        requestLayout();
    }

    public boolean isInToolsArea(float x, float y) {
        Rect rect = new Rect();
        // Compares against the bar's rect in window coordinates from getGlobalVisibleRect, so x
        // and y must be in the same space. A hidden bar never matches.
        return toolsContainer.getVisibility() == VISIBLE && toolsContainer.getGlobalVisibleRect(rect)
                && rect.contains((int) x, (int) y);
    }

    /**
     * The select tool moves board items.
     */
    public boolean isBoardMoving() {
        return tool == WhiteboardApplianceType.Select;
    }

    /**
     * The clicker is chosen: touches operate the courseware (scroll, page sync, clicks into a PPT
     * page) instead of drawing on it.
     */
    public boolean isEditing() {
        return tool == WhiteboardApplianceType.Clicker;
    }

    public void addChatMessage(ChatMessage message) {
        // Each message is appended as a "name: text" line; the whole chat lives in one TextView.
        chatView.append(message.getName() + ": " + message.getMsg() + "\n");
    }

    public void reset(boolean replay) {
        // Clears the chat and returns to the clicker without notifying the callback or the pen
        // listener. In replay the bar is hidden.
        chatView.setText("");
        tool = WhiteboardApplianceType.Clicker;
        toolsContainer.setVisibility(replay ? GONE : VISIBLE);
    }

    public void refreshMemberCount() {
        CourseSession session = CourseSession.getInstance();
        // No session counts as 0 members.
        int count = session == null ? 0 : session.getActiveMembers().size();
        memberCountView.setText(String.valueOf(count));
        if (userInfoList.getVisibility() == VISIBLE) {
            userInfoList.refreshMembers();
        }
    }

    public void setToolsEnabled(boolean enabled) {
        for (View view : boardTools) {
            view.setEnabled(enabled);
        }
        // Going through chooseTool means the callback and the pen listener learn of the switch to
        // the clicker.
        if (!enabled && tool != WhiteboardApplianceType.Clicker) {
            chooseTool(findViewById(R.id.tool_clicker), WhiteboardApplianceType.Clicker);
        }
    }

    public void setMuted(boolean muted) {
        muteView.setVisibility(muted ? VISIBLE : GONE);
    }

    public void setGroupInfo(String groupName, int groupId) {
        groupInfoView.setText(groupName);
        // A groupId of 0 or less hides the label, though its text is still set.
        groupInfoView.setVisibility(groupId > 0 ? VISIBLE : GONE);
    }

    /**
     * The camera button is there while the own member is on stage.
     */
    public void updateCameraSetting(boolean onStage, boolean entered) {
        cameraView.setVisibility(onStage ? VISIBLE : GONE);
    }

    public void setRotateStageOn(boolean on) {
        userInfoList.setShuffling(on);
    }

    public void setHandViewVisibility(int visibility) {
        handView.setVisibility(visibility);
    }

    public void showTextInput(TextInputListener listener) {
        this.textInputListener = listener;
        // A second call replaces the listener, so the earlier one never gets its text.
        textInputLayout.setVisibility(VISIBLE);
        textInput.requestFocus();
    }

    public void release() {
        // The views stay; only the callbacks are dropped, so later clicks reach no listener.
        textInputListener = null;
        penStateListener = null;
        uiDataProvider = null;
    }
}
