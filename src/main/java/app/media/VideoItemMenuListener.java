/*
 * Handles clicks on a video list item's popup menu. Share, play, delete and the four
 * sharing-target items go to the listener returned by VideoListItemView.getDeleteListener for the
 * holder's view, along with the view's position and this listener's position. Rename opens an
 * input dialog prefilled with the chosen video's file name without its extension. Every recognized
 * item returns true, even when nothing is done. Unrecognized items return false.
 */
package app.media;

import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.lordevan.hyperlapse.adapter.VideoListLoader;
import com.lordevan.timemovie.R;

import java.io.File;

/**
 * 동영상 리스트 아이템의 팝업 메뉴 클릭을 처리하는 {@link PopupMenu.OnMenuItemClickListener} 클래스
 *
 */
public final class VideoItemMenuListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * {@link PopupMenu.OnMenuItemClickListener} 인터페이스를 구현한 클래스의 멤버 변수들.<br/>
     * 동영상 리스트 아이템 뷰를 가진 객체와, 리스너가 동작하는 동영상 리스트 아이템의 위치를 인자로 받음
     */
    public final int position;
    public final VideoItemHolder holder;
    /**
     * Selects which of the view's two videos the rename acts on: true means rightVideo and false
     * means leftVideo.
     */
    private boolean useAltInfo;

    VideoItemMenuListener(VideoItemHolder holder, int position, boolean useAltInfo) {
        this.holder = holder;
        this.position = position;
        this.useAltInfo = useAltInfo;
    }

    /**
     * {@link PopupMenu.OnMenuItemClickListener#onMenuItemClick(MenuItem)} 메소드 오버라이드
     * @see PopupMenu.OnMenuItemClickListener
     * @param item 클릭된 {@link MenuItem} 객체
     * @return 처리한 메뉴이면 true, 그 외에는 false
     */
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // The listener may be null. In that case the click is still consumed, but nothing happens.
        if (item.getItemId() == R.id.actionShare) {
            if (VideoListItemView.getDeleteListener(holder.view) != null) {
                // Two positions are passed: the view's own position from
                // VideoListItemView.getPosition and the position fixed when this menu listener was
                // built.
                VideoListItemView.getDeleteListener(holder.view).onItemShared(VideoListItemView.getPosition(holder.view), position);
            }
            return true;
        }

        if (item.getItemId() == R.id.actionPlay) {
            if (VideoListItemView.getDeleteListener(holder.view) != null) {
                VideoListItemView.getDeleteListener(holder.view).onItemPlayed(VideoListItemView.getPosition(holder.view), position);
            }
            return true;
        }

        if (item.getItemId() == R.id.actionDelete) {
            if (VideoListItemView.getDeleteListener(holder.view) != null) {
                VideoListItemView.getDeleteListener(holder.view).onItemDeleted(VideoListItemView.getPosition(holder.view), position);
            }
            return true;
        }

        if (item.getItemId() == R.id.actionKakao) {
            if (VideoListItemView.getDeleteListener(holder.view) != null) {
                VideoListItemView.getDeleteListener(holder.view).onKakao(VideoListItemView.getPosition(holder.view), position);
            }
            return true;
        }

        if (item.getItemId() == R.id.actionKakaoStory) {
            if (VideoListItemView.getDeleteListener(holder.view) != null) {
                VideoListItemView.getDeleteListener(holder.view).onKakaoStory(VideoListItemView.getPosition(holder.view), position);
            }
            return true;
        }

        if (item.getItemId() == R.id.actionFacebook) {
            if (VideoListItemView.getDeleteListener(holder.view) != null) {
                VideoListItemView.getDeleteListener(holder.view).onFacebook(VideoListItemView.getPosition(holder.view), position);
            }
            return true;
        }

        if (item.getItemId() == R.id.actionInstagram) {
            if (VideoListItemView.getDeleteListener(holder.view) != null) {
                VideoListItemView.getDeleteListener(holder.view).onInstagram(VideoListItemView.getPosition(holder.view), position);
            }
            return true;
        }

        // Rename continues only for a video that exists on disk and, on KitKat and later, is not
        // under the external directory.
        if (item.getItemId() == R.id.actionRename) {
            VideoListLoader.VideoInfo info;
            if(this.useAltInfo) {
                info = holder.view.rightVideo;
            } else {
                info = holder.view.leftVideo;
            }

            // If the chosen slot has no video, the click is consumed and nothing is shown.
            if(info != null) {
                File file = new File(info.fullPath);
                // A missing file ends the rename without any message.
                if(!file.exists()) {
                    return true;
                }

                // 이 경로 아래에 있는 파일은 이름을 바꿀 수 없음을 알림
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // contains matches the directory text anywhere in the path, not only as a
                    // prefix. A match is refused with a toast.
                    String externalDir = StorageUtils.getExternalDir(this.holder.view.getContext());
                    if(externalDir != null) {
                        if(info.fullPath.contains(externalDir)) {
                            Toast.makeText(AppGlobals.appContext, R.string.file_cannot_change_name, Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    }
                }

                String fileName = file.getName();
                int last;
                // Only the last extension is removed, so "clip.v2.mp4" becomes "clip.v2". A name
                // without a dot is kept whole.
                if((last = fileName.lastIndexOf(".")) != -1) {
                    fileName = fileName.substring(0, last);
                }

                InputDialogFragment inputDialogFrag = InputDialogFragment.newInstance(fileName, holder.view.getContext().getString(R.string.common_ok));
                // The dialog gets a RenameTarget built from this listener and the base name shown
                // in its field.
                inputDialogFrag.target = new InputDialogFragment.RenameTarget(this, fileName);
                BaseDialog dialog = inputDialogFrag;
                // The view's context is cast to FragmentActivity, so a view hosted in any other
                // context throws ClassCastException here.
                dialog.show(((FragmentActivity)holder.view.getContext()).getSupportFragmentManager(), dialog.getClass().getSimpleName());
            }
            return true;
        }

        return false;
    }
}
