/*
 * Chat compose bar with a text field, a send button that swaps between a disabled and an enabled
 * floating button as text appears or goes away, and a row of action icons built from a menu
 * resource. The child layout is inflated in onFinishInflate, while a menu named in XML is read
 * earlier by applyAttributes. updateActions runs from both places and builds icons only once both
 * the menu and the container exist. Send clicks reach the caller only through the enabled button.
 */
package dk.telmemex.app.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import dk.telmemex.app.AppStyleables;
import dk.telmemex.app.R;

public class ChatTextInputView extends FrameLayout {

    private View.OnClickListener galleryClickListener;
    private View.OnClickListener cameraClickListener;
    @Nullable
    View.OnClickListener sendClickListener;

    private SimpleMenu actionsMenu;
    private ViewGroup actionsContainer;
    private EditText editText;
    private FloatingActionButton sendDisabledButton;
    private FloatingActionButton sendEnabledButton;

    /**
     * Reads no attributes. The children are created in onFinishInflate, which the framework calls
     * after XML inflation, and getText and clearText rely on them.
     */
    public ChatTextInputView(Context context) {
        super(context);
    }

    public ChatTextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public ChatTextInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    @TargetApi(21)
    public ChatTextInputView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(attrs);
    }

    /**
     * Index 0 of the styleable is read as a menu id, with -1 meaning absent. The finally block
     * recycles the array even if menu inflation throws. During construction actionsContainer is
     * still null, so setActions here only stores the menu.
     */
    private void applyAttributes(@NonNull AttributeSet attrs) {
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
                attrs, AppStyleables.StyleableAttrs.ChatTextInputView, 0, 0);
        try {
            int actionsMenuId = typedArray.getResourceId(0, -1);
            if (actionsMenuId != -1) {
                setActions(actionsMenuId);
            }
        } finally {
            typedArray.recycle();
        }
    }

    public void setOnSendClickListener(@Nullable View.OnClickListener sendClickListener) {
        this.sendClickListener = sendClickListener;
    }

    /**
     * Only stored; action icons built earlier keep their old listener until updateActions runs
     * again.
     */
    public void setOnGalleryActionItemClickedListener(@Nullable View.OnClickListener galleryClickListener) {
        this.galleryClickListener = galleryClickListener;
    }

    public void setOnCameraActionItemClickedListener(@Nullable View.OnClickListener cameraClickListener) {
        this.cameraClickListener = cameraClickListener;
    }

    /**
     * Each call replaces the previous menu and rebuilds the icons.
     */
    public void setActions(@MenuRes int menuRes) {
        actionsMenu = new SimpleMenu(getContext());
        new MenuInflater(getContext()).inflate(menuRes, actionsMenu);
        updateActions();
    }

    @NonNull
    public String getText() {
        return editText.getText ().toString();
    }

    /**
     * Setting empty text fires afterTextChanged with length 0, which swaps back to the disabled
     * send button.
     */
    public void clearText() {
        editText.setText("", TextView.BufferType.EDITABLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LayoutInflater.from(getContext()).inflate(R.layout.view_chat_text_input, this);

        actionsContainer = findViewById(R.id.chatTextInput_actionsContainer);

        editText = findViewById(R.id.chatTextInput_editText);
        // Each edit checks only empty versus non-empty, so typing "a" and then "ab" switches the
        // button once.
        editText.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    switchSendButton(editable.length() > 0);
                }
            }
        });

        sendEnabledButton = findViewById(R.id.chatTextInput_sendEnabled);
        sendEnabledButton.setEnabled(true);
        sendEnabledButton.setVisibility(View.GONE);
        sendEnabledButton.setOnClickListener(v -> {
            if (sendClickListener != null) {
                sendClickListener.onClick(v);
            }
        });

        sendDisabledButton = findViewById(R.id.chatTextInput_sendDisabled);
        sendDisabledButton.setEnabled(false);
        sendDisabledButton.setVisibility(View.VISIBLE);

        updateActions();
    }

    /**
     * Returns early when the wanted button already shows. The other button appears only in
     * onHidden, after the hide finishes, so the two are not shown together.
     */
    private void switchSendButton(boolean toEnabled) {
        if (toEnabled && sendEnabledButton.getVisibility() == View.VISIBLE ||
                !toEnabled && sendDisabledButton.getVisibility() == View.VISIBLE) {
            return;
        }

        if (toEnabled) {
            sendDisabledButton.hide(new FloatingActionButton.OnVisibilityChangedListener(){
                @Override
                public void onHidden(FloatingActionButton fab) {
                    sendEnabledButton.show();
                }
            });
        } else {
            sendEnabledButton.hide(new FloatingActionButton.OnVisibilityChangedListener(){
                @Override
                public void onHidden(FloatingActionButton fab) {
                    sendDisabledButton.show();
                }
            });
        }
    }

    public void updateActions() {
        if (actionsMenu != null && actionsContainer != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Old icons are removed first so repeated calls do not stack duplicates.
            actionsContainer.removeAllViews();

            for (int i = 0; i < actionsMenu.size(); i++) {
                MenuItem item = actionsMenu.getItem(i);
                View actionView = inflater.inflate(R.layout.chat_item_input_action, actionsContainer, false);
                ImageView imageView = actionView.findViewById(R.id.inputAction_image);
                actionView.setTag(item);
                actionView.setId(item.getItemId());
                imageView.setImageDrawable(item.getIcon());
                // The first menu item gets the gallery listener and each later item gets the
                // camera listener, whatever the item is. A null listener leaves the icon without a
                // click handler.
                actionView.setOnClickListener(i == 0 ? galleryClickListener : cameraClickListener);
                actionsContainer.addView(actionView);
            }
        }
    }
}
