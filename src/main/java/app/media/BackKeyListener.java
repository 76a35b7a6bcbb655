package app.media;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.lordevan.hyperlapse.activity.VideoEditActivity;

/**
 * {@link DialogInterface.OnKeyListener} 인터페이스의 목적으로 구현된 클래스. 백 키 버튼을 누르면 {@link VideoEditActivity}의 백 키 처리를 호출하는 역할을 한다.
 *
 */
public final class BackKeyListener implements DialogInterface.OnKeyListener {
    /**
     * {@link DialogInterface.OnKeyListener} 인터페이스를 구현한 클래스 내부의 인스턴스를 선언하고
     * 인자로 {@link VideoEditActivity}를 받아 해당 객체를 멤버변수로 초기화 한다.
     */
    private VideoEditActivity activity;

    public BackKeyListener(VideoEditActivity activity) {
        this.activity = activity;
    }

    /**
     * 키 이벤트가 발생하면 동작하는 메소드.<br/>
     * 이 메소드에서는 백 키 버튼을 누르면 {@link VideoEditActivity}의 백 키 처리를 호출한다.
     * @see DialogInterface.OnKeyListener
     * @param dialog {@link DialogInterface} 객체
     * @param keyCode 키의 key코드
     * @param event {@link KeyEvent} 객체
     * @return 항상 true를 반환
     */
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Every key returns true, so the dialog never handles a key itself. The action is not
        // checked, so both the down and up events of a back press call the handler.
        if(keyCode == KeyEvent.KEYCODE_BACK) VideoEditActivity.handleBackKey(this.activity);
        return true;
    }
}
