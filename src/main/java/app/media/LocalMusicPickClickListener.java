package app.media;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lordevan.hyperlapse.activity.MusicListActivity_;
import com.lordevan.timemovie.R;

/**
 * 배경 음악을 외부로부터 선택하기 위한 {@link View.OnClickListener} 클래스
 *
 */
public final class LocalMusicPickClickListener implements View.OnClickListener {
    /**
     * {@link View.OnClickListener} 인터페이스를 구현한 클래스 내부의 인스턴스를 선언하고
     * 인자를 통해 {@link MusicListActivity_} 객체를 받아 초기화한다.
     */
    private MusicListActivity_ activity;

    public LocalMusicPickClickListener(MusicListActivity_ activity) {
        this.activity = activity;
    }

    /**
     * 클릭 이벤트가 발생하면 동작하는 함수.<br/>
     * 이 리스너 함수에서는 다음과 같은 흐름을 진행한다.<br/>
     * <li>"Hyperlapse" 설정에서 {@code recomm_local_music} 값을 읽는다.
     * <li>값이 설정되어 있지 않으면 {@link android.app.AlertDialog} 대화상자를 띄운다. '확인'에는 {@link RecommendLocalMusicListener}, '취소'에는 {@link LocalMusicCancelListener}를 등록한다.
     * <li>값이 설정되어 있으면 오디오 파일을 선택하는 인텐트를 실행시킨다.
     * @param view 클릭이 발생한 {@link View} 객체
     */
    @Override
    public final void onClick(View view) {
        // The picker opens only once the "recomm_local_music" flag is true; until then the dialog
        // asks the user first. A missing key reads as false.
        if (!this.activity.getSharedPreferences("Hyperlapse", Context.MODE_PRIVATE).getBoolean("recomm_local_music", false)) {
            new AlertDialog.Builder(this.activity)
                    .setTitle(R.string.common_notice)
                    .setMessage(R.string.bgm_local_need_to_recommend)
                    .setPositiveButton(R.string.common_ok, new RecommendLocalMusicListener(activity))
                    .setNegativeButton(R.string.common_cancel, new LocalMusicCancelListener(activity)).show();
            return;
        }

        // The picked audio comes back to the activity's onActivityResult with request code 1001.
        final int PICK_AUDIO = 1001;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        this.activity.startActivityForResult(intent, PICK_AUDIO);
    }
}
