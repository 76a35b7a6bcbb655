package app.media;

import android.content.DialogInterface;

import com.lordevan.hyperlapse.activity.MusicListActivity_;

/**
 * "recomm_local_music" 대화상자를 띄우기 위한 {@link DialogInterface.OnClickListener} 클래스
 *
 */
public final class RecommendLocalMusicListener implements DialogInterface.OnClickListener {
    /**
     * {@link DialogInterface.OnClickListener}를 구현한 리스너 클래스 내부의 인스턴스를 선언하고
     * 인자를 통해 {@link MusicListActivity_} 객체를 받아 초기화한다.
     */
    private MusicListActivity_ activity;

    RecommendLocalMusicListener(MusicListActivity_ activity) {
        this.activity = activity;
    }

    /**
     * {@link DialogInterface.OnClickListener#onClick(DialogInterface, int)} 메소드 오버라이드<br/>
     * "recomm_local_music"을 인자로 {@link ShareDialogFragment#newInstance(String)} 메소드를 호출해서
     * 대화상자 객체를 반환받고, 이 객체를 팝업으로 띄운다.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The button index is ignored, so any button shows a new dialog. The class's simple name
        // is the tag, so repeated clicks add dialogs under the same tag.
        BaseDialog newFragment = ShareDialogFragment.newInstance("recomm_local_music");
        newFragment.show(this.activity.getSupportFragmentManager(), newFragment.getClass().getSimpleName());
    }
}
