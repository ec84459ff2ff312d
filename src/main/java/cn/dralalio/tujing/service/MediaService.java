/*
 * Plays one audio track at a time in a bound Android service; the track is identified by the id
 * string held in the service. Clients get a MediaServiceBinder, give it a SeekBar and a state
 * listener, then call init. init stops current playback and checks on a worker thread whether
 * payment is needed. It then either shows a pay dialog or runs getMp3Data on the main thread,
 * which plays a cached mp3 or downloads it first and hands it to initMP3. A 500 ms timer mirrors
 * playback position onto the seek bar, and a call-state listener pauses playback on incoming or
 * active calls. playState, mp, id, listener and seekBar are shared by the main thread, the
 * download callbacks and the timer thread.
 */
package cn.dralalio.tujing.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.dralalio.tujing.activity.AbstractMapActivity;
import cn.dralalio.tujing.activity.LoginActivity2;
import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.cookie.LoggingService;
import cn.dralalio.tujing.download.ProgressListener;
import cn.dralalio.tujing.download.ProgressResponseBody;
import cn.dralalio.tujing.pay.PayUtil;
import cn.dralalio.tujing.pay.api.PayResultCallback;
import cn.dralalio.tujing.util.Countutil;
import cn.dralalio.tujing.util.FYLog;
import cn.dralalio.tujing.util.FileUtil;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.PermisionPalyUtil;
import cn.dralalio.tujing.util.Utils;
import cn.dralalio.tujing.view.IosAlertDialog;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tourjing.huangmei.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class MediaService extends Service
{

    private static final String TAG = "MediaService";
    /**
     * Shared HTTP client; getMp3Data adds a progress interceptor to its network interceptors
     * before each download.
     */
    private OkHttpClient client = new OkHttpClient();
    /**
     * Drives updateSeekBar and isPlaying. PLAYING is set by play and initMP3, PAUSE only by pause,
     * and STOP by stop, init, completion, errors and failed downloads.
     */
    private PlayState playState = PlayState.STOP;
    /**
     * Current player. It is null before the first initMP3, after stop and after a failed prepare,
     * and initMP3 releases and replaces it each time.
     */
    private MediaPlayer mp;
    private OnMediaPlayerStateChangedListener listener;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Id of the track currently wanted. Download results and progress started for another id are
     * ignored once this no longer matches.
     */
    private String id;
    /**
     * Seek bar set through the binder. Its primary progress shows the playback position and its
     * secondary progress shows the download percentage.
     */
    private SeekBar seekBar;
    /**
     * Kept so onDestroy can unregister the same listener that onCreate registered.
     */
    private PhoneStateListener phoneStateListener;

    @Override
    public IBinder onBind(Intent intent)
    {
        FYLog.d(TAG, "-------------绑定媒体服务--------");
        return new MediaServiceBinder();
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        FYLog.d(TAG, "-------------取消绑定媒体服务--------");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent)
    {
        FYLog.d(TAG, "-------------重新绑定媒体服务--------");
        super.onRebind(intent);
    }

    /**
     * Plays the local mp3 for id at once if the file exists; otherwise downloads it from
     * HttpUtil.getAudioUrl and plays it once written. A null id does nothing. play decides whether
     * initMP3 starts playback or only prepares. Failure paths show a toast, call listener.onStop
     * and set playState to STOP.
     */
    private void getMp3Data(final String id, final boolean play)
    {
        if (id != null)
        {
            // The path is the unzip directory for id plus "<id>.mp3". The file existing is what
            // marks a finished download, which is why a partly written file is deleted on error.
            final String downLoadPath = FileUtil.getUnzipPath(this, id, "mp3") + id + ".mp3";
            FYLog.d(TAG, "getMp3Data path :" + downLoadPath);
            if (!FileUtil.exists(downLoadPath))
            {
                // Wraps each response body in ProgressResponseBody so that reading the body
                // reports byte counts to a MyProgressListener bound to this id.
                client.networkInterceptors().add(new Interceptor()
                {
                    @Override
                    public Response intercept(Chain chain) throws IOException
                    {
                        Response originalResponse = chain.proceed(chain.request());
                        return originalResponse
                                .newBuilder()
                                .body(new cn.dralalio.tujing.download.ProgressResponseBody(
                                        originalResponse.body(), new MyProgressListener(id)))
                                .build();
                    }
                });
                // Long.valueOf throws NumberFormatException for a non-numeric id, so this download
                // path works only with decimal ids.
                final String requestUrl = HttpUtil.getAudioUrl(Long.valueOf(id));
                // The request is built on the shared executor and enqueued. OkHttp runs the
                // callbacks below on its own threads, so every UI change is posted with
                // Utils.runOnMain.
                Utils.getExecutor().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        final Request request = new Request.Builder().url(requestUrl)
                                .addHeader("platform", "android")
                                .addHeader("version", Utils.getVersion(MediaService.this))
                                .build();
                        client.newCall(request).enqueue(new Callback()
                        {
                            @Override
                            public void onFailure(Request request, IOException e)
                            {
                                FYLog.d(TAG, "getMp3 onFailure");
                                Utils.runOnMain(new Runnable()
                                {

                                    @Override
                                    public void run()
                                    {
                                        Utils.NetErrorToastShow(MediaService.this);
                                        if (listener != null)
                                        {
                                            listener.onStop();
                                        }
                                    }
                                });
                                playState = PlayState.STOP;
                            }

                            @Override
                            public void onResponse(Response response) throws IOException
                            {
                                // A 404 closes the body and reports the track as not found, not as
                                // a network error.
                                if (response != null && response.code() == 404)
                                {
                                    response.body().close();
                                    Utils.runOnMain(new Runnable()
                                    {

                                        @Override
                                        public void run()
                                        {
                                            Utils.showToast(MediaService.this,
                                                    getString(R.string.unfoundtips),
                                                    Toast.LENGTH_SHORT);
                                            if (listener != null)
                                            {
                                                listener.onStop();
                                            }
                                            playState = PlayState.STOP;
                                        }
                                    });
                                } else if (response != null && response.isSuccessful()
                                        && response.body() != null)
                                {
                                    FYLog.d(TAG, "download mp3 success, requestUrl:" + requestUrl);
                                    final InputStream input = response.body().byteStream();
                                    // A zero or unknown (-1) content length is also treated as not
                                    // found, and no file is created in that case.
                                    if (response.body().contentLength() <= 0)
                                    {
                                        input.close();
                                        Utils.runOnMain(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                Utils.showToast(MediaService.this,
                                                        getString(R.string.unfoundtips),
                                                        Toast.LENGTH_SHORT);
                                                if (listener != null)
                                                {
                                                    listener.onStop();
                                                }
                                                playState = PlayState.STOP;
                                            }
                                        });
                                    } else if (FileUtil.create(downLoadPath))
                                    {
                                        // This branch runs only if FileUtil.create succeeded; if
                                        // creation fails, the stream is closed, a warning is
                                        // logged and the listener is not told.
                                        FileOutputStream fos = null;
                                        try
                                        {
                                            fos = new FileOutputStream(downLoadPath);
                                            byte[] buffer = new byte[1024];
                                            int len = -1;
                                            // Copies in 1 KB chunks. Each read also moves the
                                            // secondary progress through the progress interceptor.
                                            while ((len = input.read(buffer)) != -1)
                                            {
                                                fos.write(buffer, 0, len);
                                            }
                                            fos.flush();
                                            Utils.runOnMain(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    // Plays only if the user has not switched tracks
                                                    // during the download; the file stays cached either
                                                    // way.
                                                    if (MediaService.this.id.equals(id))
                                                        initMP3(downLoadPath, play);
                                                }
                                            });
                                        } catch (Throwable e)
                                        {
                                            Utils.runOnMain(new Runnable()
                                            {

                                                @Override
                                                public void run()
                                                {
                                                    Utils.NetErrorToastShow(MediaService.this);
                                                    if (listener != null)
                                                    {
                                                        listener.onStop();
                                                    }
                                                }
                                            });
                                            // Any failure while writing deletes the partial file,
                                            // so the existence check does not later treat it as
                                            // complete and the next request downloads again.
                                            playState = PlayState.STOP;
                                            FileUtil.delete(downLoadPath);
                                            FYLog.e(TAG, "input error" + e);
                                        } finally
                                        {
                                            // Both streams are closed whether the copy succeeded
                                            // or threw.
                                            input.close();
                                            if (fos != null)
                                                fos.close();
                                        }
                                    } else
                                    {
                                        input.close();
                                        FYLog.w("创建音频文件失败");
                                    }
                                } else
                                {
                                    // Any other status, or a missing body, is reported as a
                                    // network error after closing whatever body exists.
                                    if (response != null && response.body() != null)
                                        response.body().close();
                                    Utils.runOnMain(new Runnable()
                                    {

                                        @Override
                                        public void run()
                                        {
                                            Utils.NetErrorToastShow(MediaService.this);
                                            if (listener != null)
                                            {
                                                listener.onStop();
                                            }
                                        }
                                    });
                                    playState = PlayState.STOP;
                                }
                            }
                        });
                    }
                });
            } else
            {
                FYLog.d(TAG, "mp3 already exist not to download");
                // A cached file counts as fully downloaded, so the secondary progress jumps
                // straight to 100.
                if (seekBar != null)
                    seekBar.setSecondaryProgress(100);
                if (this.id.equals(id))
                    initMP3(downLoadPath, play);
            }
        }
    }

    /**
     * Replaces the player with a fresh MediaPlayer prepared synchronously on mp3Path, starts it
     * when play is true, and reports onStart or onStop. Does nothing for an empty path or a
     * missing file. If setDataSource or prepare throws, the file is deleted so the next getMp3Data
     * downloads it again. The method then returns before the listeners and the timer are set up.
     */
    private void initMP3(String mp3Path, final boolean play)
    {
        FYLog.d(TAG, "initMP3 :" + mp3Path);
        if (!TextUtils.isEmpty(mp3Path) && FileUtil.exists(mp3Path))
        {
            // The old player is released first, so at most one MediaPlayer is held.
            if (mp != null)
            {
                mp.release();
                mp = null;
            }
            mp = new MediaPlayer();
            if (seekBar != null)
                seekBar.setProgress(0);
            try
            {
                mp.setDataSource(mp3Path);
                // prepare blocks the calling thread until the player is ready.
                mp.prepare();
                if (play)
                {
                    mp.start();
                    Utils.runOnMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (listener != null)
                            {
                                listener.onStart();
                            }
                        }
                    });
                    playState = PlayState.PLAYING;
                } else
                {
                    playState = PlayState.STOP;
                    Utils.runOnMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (listener != null)
                            {
                                listener.onStop();
                            }
                        }
                    });
                }
            } catch (Exception e)
            {
                FileUtil.delete(mp3Path);
                mp.release();
                mp = null;
                FYLog.e(TAG, "", e);
                return;
            }

            // Completion resets the state and progress to 0 but keeps the prepared player, so a
            // later play() restarts it with mp.start().
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer arg0)
                {
                    try
                    {
                        playState = PlayState.STOP;
                        if (listener != null)
                        {
                            listener.onStop();
                        }
                        if (seekBar != null)
                            seekBar.setProgress(0);
                    } catch (Exception e)
                    {
                        FYLog.e(TAG, "", e);
                    }
                }
            });
            // Resets the state, notifies the listener and zeroes progress, then releases the
            // player that reported the error.
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra)
                {
                    try
                    {
                        playState = PlayState.STOP;
                        if (listener != null)
                        {
                            listener.onStop();
                        }
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        mp.release();
                    } catch (Exception e)
                    {
                        FYLog.e(TAG, "", e);
                    }
                    // 表示OnErrorListener处理错误，还是会触发onCompletion
                    return false;
                }
            });

            // The timer is created once and cancelled only in onDestroy, so later initMP3 calls
            // reuse it. It fires immediately and then every 500 ms on the Timer's own thread.
            if (timer == null)
            {
                timerTask = new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        updateSeekBar();
                    }
                };

                timer = new Timer();
                timer.schedule(timerTask, 0, 500);
            }
        }
    }

    /**
     * Maps the playback position onto the bar: progress = position * max / duration. For example,
     * at 30 000 ms of a 120 000 ms track with max 100, progress is 30 000 * 100 / 120 000 = 25.
     * STOP or a null player shows 0. It is called from the timer thread, setSeekBar and stop.
     * IllegalStateException from a released or unprepared player is caught and printed.
     */
    private void updateSeekBar()
    {
        try
        {
            if (seekBar != null)
            {
                switch (playState)
                {
                    case PLAYING:
                    case PAUSE:
                        if (mp != null)
                        {
                            int position = mp.getCurrentPosition();
                            int time = mp.getDuration();
                            int max = seekBar.getMax();
                            seekBar.setProgress(position * max / time);
                        } else
                            seekBar.setProgress(0);
                        break;

                    case STOP:
                        seekBar.setProgress(0);
                        break;

                    default:
                        break;

                }
            }
        } catch (IllegalStateException e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        FYLog.d(TAG, "-------------------------创建媒体服务--------");
        // 处理其他应用进入来电状态
        TelephonyManager telephonyManager = (TelephonyManager) this
                .getSystemService(Service.TELEPHONY_SERVICE);
        // This local variable shadows the state listener field inside onCreate; the
        // phoneStateListener field keeps the reference for unregistering.
        PhoneStateListener listener = phoneStateListener = new PhoneStateListener()
        {
            @Override
            public void onCallStateChanged(int state, String incomingNumber)
            {
                super.onCallStateChanged(state, incomingNumber);
                switch (state)
                {
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (playState == PlayState.PLAYING)
                        {
                            pause();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (playState == PlayState.PLAYING)
                        {
                            pause();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        break;
                }
            }
        };
        telephonyManager.listen(listener,
                PhoneStateListener.LISTEN_CALL_STATE);

    }

    @Override
    public void onDestroy()
    {
        FYLog.d(TAG, "-------------------------销毁媒体服务--------");
        // The seek-bar timer and the call-state listener end with the service.
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        ((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(phoneStateListener,
                PhoneStateListener.LISTEN_NONE);
        // The player is released last. An IllegalStateException is only printed, so
        // super.onDestroy still runs.
        try
        {
            if (mp != null)
            {
                mp.release();
                mp = null;
            }
        } catch (IllegalStateException e)
        {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Turns download byte counts for one track id into a 0–100 percentage on the seek bar's
     * secondary progress. Once the service's id differs from currentId, enable is cleared for
     * good, so later updates from that download stay ignored even if the same id is chosen again.
     * An unknown length (≤ 0) produces no updates.
     */
    private class MyProgressListener implements ProgressListener
    {

        private String currentId;
        private boolean enable = true;

        public MyProgressListener(String currentId)
        {
            this.currentId = currentId;
        }

        @Override
        public void update(long bytesRead, long contentLength, boolean done)
        {
            if (contentLength > 0)
            {
                Long value;
                if (MediaService.this.id != null && MediaService.this.id.equals(currentId) && enable)
                {
                    // Uses long arithmetic. For example, 40 960 of 102 400 bytes gives 100 * 40
                    // 960 / 102 400 = 40.
                    value = 100 * bytesRead / contentLength;
                } else
                {
                    enable = false;
                    return;
                }
                final int index = value.intValue();
                // A result of 0, such as the first chunk of a large file rounding down, is
                // skipped, as is anything above 100.
                if (index > 0 && index <= 100)
                {
                    Utils.runOnMain(new Runnable()
                    {
                        public void run()
                        {
                            if (seekBar != null)
                                seekBar.setSecondaryProgress(index);
                        }
                    });
                }
            }

        }
    }

    /**
     * STOP covers not yet prepared, stopped, finished and failed; PAUSE is set only by pause().
     */
    private enum PlayState
    {
        PLAYING, PAUSE, STOP
    }

    /**
     * Callbacks for the UI. This class calls only onStart, onPause and onStop.
     */
    public interface OnMediaPlayerStateChangedListener
    {
        void onStart();

        void onResume();

        void onPause();

        void onStop();

        void onRelease();

        void onInit();
    }


    /**
     * Sets PLAYING first. It then resumes the existing player or, if none exists, fetches and
     * prepares the track with play = true. listener.onStart fires at once in both cases, and
     * initMP3 fires it again when a freshly loaded file starts. If start throws
     * IllegalStateException, the track is loaded again.
     */
    private void play()
    {
        playState = PlayState.PLAYING;
        try
        {
            if (mp != null)
                mp.start();
            else
            {
                getMp3Data(id, true);
            }
            if (listener != null)
            {
                listener.onStart();
            }
        } catch (IllegalStateException e)
        {
            e.printStackTrace();
            getMp3Data(id, true);
        }
    }

    /**
     * Sets PAUSE and calls onPause even when nothing is playing. mp.pause runs only when the
     * player reports that it is playing.
     */
    private void pause()
    {
        playState = PlayState.PAUSE;
        try
        {
            if (mp != null && mp.isPlaying())
            {
                mp.pause();
            }
            if (listener != null)
            {
                listener.onPause();
            }
        } catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The client-facing API. Every method works directly on the enclosing service's fields.
     */
    public class MediaServiceBinder extends Binder
    {

        /**
         * Stores the bar and installs a listener that seeks only when the user lets go, using
         * target = duration * progress / max. For example, with 60 000 ms, progress 50 and max
         * 100, it calls seekTo(30 000). updateSeekBar then syncs the bar to the current state at
         * once. null only clears the stored bar.
         */
        public void setSeekBar(SeekBar seekBar)
        {
            MediaService.this.seekBar = seekBar;
            if (seekBar != null)
            {
                MediaService.this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                        if (mp != null)
                        {
                            try
                            {
                                int dest = seekBar.getProgress();
                                int time = mp.getDuration();
                                int max = seekBar.getMax();
                                mp.seekTo(time * dest / max);
                            } catch (IllegalStateException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }

                    public void onStartTrackingTouch(SeekBar seekBar)
                    {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                    }
                });
                updateSeekBar();
            }
        }

        /**
         * Changes the wanted id without loading anything. Downloads still running for the previous
         * id then skip playback and progress updates.
         */
        public void setId(String id)
        {
            MediaService.this.id = id;
        }

        /**
         * Stops the current player, records id as the wanted track, then decides on a worker
         * thread whether payment is needed. A price string that parses below 1e-5 counts as free;
         * an empty price counts as not free. If payment is needed, PermisionPalyUtil records false
         * for Countutil's id and the pay dialog opens on a still-running activity; otherwise
         * getMp3Data runs on the main thread. The payment check uses Countutil.getId(), not the id
         * parameter.
         */
        public void init(final String id, final boolean play, final AbstractMapActivity activity)
        {
            stop();
            playState = PlayState.STOP;
            MediaService.this.id = id;
            Utils.getExecutor().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    FYLog.d(TAG, "id:" + Countutil.getId());
                    boolean forFree = false;
                    String priceStr = Countutil.getPrice();
                    if (!TextUtils.isEmpty(priceStr)){
                        if (Double.parseDouble(priceStr) < 1e-05)
                            forFree = true;
                    }
                    boolean isNeedPay = Utils.isNeedPay(MediaService.this, Countutil.getId(), forFree);
                    FYLog.d(TAG, "detailView.setOnClickListener" + isNeedPay);
                    if (isNeedPay)
                    {
                        PermisionPalyUtil.put(Countutil.getId(), false);
                        if (activity != null && !activity.isFinishing())
                            dialog_show(activity);
                    } else
                    {
                        Utils.runOnMain(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                getMp3Data(id, play);
                            }
                        });
                    }
                }
            });
        }

        public void setOnMediaPlayerStateChangedListener(OnMediaPlayerStateChangedListener listener)
        {
            MediaService.this.listener = listener;
        }

        /**
         * PAUSE and STOP both return false.
         */
        public boolean isPlaying()
        {
            return playState == PlayState.PLAYING;
        }

        /**
         * Plays only if PermisionPalyUtil allows Countutil's current id; otherwise it shows the
         * pay dialog on the activity.
         */
        public void play(BaseActivity activity)
        {
            if (!PermisionPalyUtil.get(Countutil.getId())) {
                dialog_show(activity);
            } else
            {
                MediaService.this.play();
            }
        }

        /**
         * Plays without the permission check.
         */
        public void play()
        {
            MediaService.this.play();
        }

        public void pause()
        {
            MediaService.this.pause();
        }

        /**
         * Stops and releases the player, notifies the listener and resets the bar to 0 through
         * updateSeekBar. The finally block clears mp even if stop throws, so the next play reloads
         * the track. The seek-bar timer keeps running.
         */
        public void stop()
        {
            playState = PlayState.STOP;
            try
            {
                if (mp != null)
                {
                    mp.stop();
                    mp.release();
                    mp = null;
                }
                if (listener != null)
                {
                    listener.onStop();
                }
                updateSeekBar();
            } catch (IllegalStateException e)
            {
                e.printStackTrace();
            } finally
            {
                mp = null;
            }
        }
    }

    /**
     * Marks Countutil's id as paid through Utils.setPay when an id is present, then clears
     * PermisionPalyUtil.
     */
    private void setSuccess(Activity activity, String outTradeNo, String payType, String thirdTradeNo)
    {
        if (!TextUtils.isEmpty(Countutil.getId()))
        {
            Utils.setPay(activity, Countutil.getId());
        }
        PermisionPalyUtil.clear();
    }

    /**
     * Builds the pay prompt on the activity's UI thread using the price from Countutil. The
     * positive button sends a logged-out user to LoginActivity2 with login_success_action =
     * "just_finish". A logged-in user goes to PayUtil.startPOIPay, whose callback turns the result
     * status into a toast and calls setSuccess on success. The negative button does nothing
     * further.
     */
    private void dialog_show(final BaseActivity activity)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                new IosAlertDialog(activity).builder().setTitle(activity.getString(R.string.paytips))
                        .setMsg(activity.getString(R.string.payMsg, Countutil.getPrice()))
                        .setPositiveButton("去支付", new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                if (!LoggingService.isLogging()) {
                                    Toast.makeText(Utils.getContext(), "请先登录再完成支付",
                                            Toast.LENGTH_SHORT).show();
                                    Intent orderIntent = new Intent();
                                    orderIntent.putExtra("login_success_action", "just_finish");
                                    orderIntent.setClass(Utils.getContext(),
                                            LoginActivity2.class);
                                    // The intent is started from the application context, not an
                                    // activity, which Android allows only with
                                    // FLAG_ACTIVITY_NEW_TASK.
                                    orderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Utils.getContext().startActivity(orderIntent);
                                } else {
                                    PayUtil.startPOIPay(activity, activity.getRootLayout(), new PayResultCallback() {
                                        @Override
                                        public void resultCode(String tradeNo, String resultStatus, int payType, String thirdTradeNo)
                                        {
                                            // For payType 1, "9000" is success and calls
                                            // setSuccess, "8000" shows a pending toast, and any
                                            // other status shows a failure toast.
                                            if (1 == payType)
                                            {
                                                if (TextUtils.equals(resultStatus, "9000"))
                                                {
                                                    Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                                                    FYLog.e("AliPayActivity", "---支付成功");
                                                    setSuccess(activity, tradeNo, "alipay", thirdTradeNo);

                                                } else if (TextUtils.equals(resultStatus, "8000"))
                                                {
                                                    Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                                                } else
                                                {
                                                    Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                                                }
                                            } else if (payType == 0)
                                            {
                                                // For payType 0, "0" is success and calls
                                                // setSuccess, while "-1" and "-2" show messages. Any
                                                // other status shows nothing.
                                                if ("0".equals(resultStatus))
                                                {
                                                    Utils.showToast(Utils.getContext(), "支付成功", Toast.LENGTH_LONG);
                                                    setSuccess(activity, tradeNo, "wxpay", thirdTradeNo);
                                                } else if ("-1".equals(resultStatus))
                                                {
                                                    Utils.showToast(Utils.getContext(), "签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等.", Toast.LENGTH_LONG);
                                                } else if ("-2".equals(resultStatus))
                                                {
                                                    Utils.showToast(Utils.getContext(), "取消支付", Toast.LENGTH_LONG);
                                                }
                                            }
                                        }
                                    });
                                }


                            }
                        })
                        .setNegativeButton(activity.getString(R.string.payNo), new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                return;
                            }
                        })
                        .show();
            }
        });
    }

}
