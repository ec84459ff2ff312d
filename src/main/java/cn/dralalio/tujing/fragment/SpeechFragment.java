/*
 * Runs a voice chat screen: a RecyclerView of Message items fed by a bound TuringService. Holding
 * the mic starts recognition and releasing it stops it. Recognized or typed text is added as the
 * user's message and sent to requestTourjing. A non-empty POI result is shown as up to five
 * entries; an empty result or an error falls back to requestTuring, whose reply is both spoken
 * through startTTS and shown. A progress dialog tracks each stage, and text given before the
 * service connects waits in pendingResult.
 */
package cn.dralalio.tujing.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import cn.dralalio.tujing.adapter.MessageAdapter;
import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.listener.OnRecyclerItemClickListener;
import cn.dralalio.tujing.model.PoiContent;
import cn.dralalio.tujing.model.PoiContentViewBinder;
import cn.dralalio.tujing.model.TextContent;
import cn.dralalio.tujing.model.TextMessageViewBinder;
import cn.dralalio.tujing.msg.Message;
import cn.dralalio.tujing.msg.MessageFactory;
import cn.dralalio.tujing.scroller.SnapperSmoothScroller;
import cn.dralalio.tujing.service.TuringService;
import cn.dralalio.tujing.utils.TimeKey;
import cn.dralalio.tujing.utils.dialog.DialogUtils;

import com.iflytek.cloud.ErrorCode;
import com.tourjing.huangmei.R;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.ClassLinker;
import me.drakeet.multitype.ItemViewBinder;

/**
 * 语音聊天界面
 */
public class SpeechFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = SpeechFragment.class.getSimpleName();

    /**
     * Backing list shared with the adapter, so every change here must be followed by an adapter
     * notify call; 100 is only the starting capacity, not a limit.
     */
    private List<Message> messages = new ArrayList<>(100);
    private MessageAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.SmoothScroller smoothScroller;
    private LinearLayoutManager layoutManager;
    private OnRecyclerItemClickListener itemClickListener;
    private MessageFactory inMessageFactory;
    private MessageFactory outMessageFactory;
    private DialogUtils dialogUtils;

    /**
     * Null until onServiceConnected runs and again after onDestroy, so code that uses it checks
     * for null first.
     */
    private TuringService.TuringServiceBinder turingServiceBinder;
    private ServiceConnection turingServiceConn;
    private Intent turingService;
    /**
     * Holds only the latest text given before the connection; a second early call to
     * dealWithResult overwrites the first.
     */
    private String pendingResult;

    public SpeechFragment() {
    }

    public static SpeechFragment newInstance() {
        return new SpeechFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built in onCreate, before any view exists, so it can receive the greeting
        // messages added in onViewCreated.
        adapter = new MessageAdapter(messages);
        registerMultiType(adapter);

        // Messages from the in factory go from the user; messages from the out factory go to the
        // user and are the app's replies.
        inMessageFactory = new MessageFactory.Builder().setFromUserId(TimeKey.userId).setToUserId("").build();
        outMessageFactory = new MessageFactory.Builder().setFromUserId("").setToUserId(TimeKey.userId).build();

        // Must run before bindService, because it creates both the intent and the connection
        // passed there.
        initTuringService();
        // Binding is asynchronous, so the binder only arrives later in onServiceConnected.
        getActivity().bindService(turingService, turingServiceConn, Context.BIND_AUTO_CREATE);
        dialogUtils = new DialogUtils(getActivity());

    }


    /**
     * Register the {@link ItemViewBinder} caused by our different bean
     */
    private void registerMultiType(@NonNull MessageAdapter adapter) {
        // One Message class maps to two binders, and the class linker picks one for each item.
        adapter.register(Message.class).to(new TextMessageViewBinder(), new PoiContentViewBinder())
                .withClassLinker(new ClassLinker<Message>() {
                    @Override
                    @NonNull
                    public Class<? extends ItemViewBinder<Message, ?>> index(@NonNull Message message) {
                        // Uses exact class comparison, so a subclass of TextContent or PoiContent,
                        // or any other content type, falls back to the text binder.
                        return message.content.getClass() == TextContent.class ? TextMessageViewBinder.class :
                                message.content.getClass() == PoiContent.class ? PoiContentViewBinder.class :
                                        TextMessageViewBinder.class;
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_speech, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUpRecyclerView(view);

        ImageButton ibMic = (ImageButton) view.findViewById(R.id.speech_ib_mic);
        // A touch listener is used instead of a click so that press and release map to starting
        // and stopping recognition. It returns true for DOWN and UP only when the binder exists.
        // With no binder it returns false and the press does nothing.
        ibMic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                if (turingServiceBinder != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ret = true;
                            dialogUtils.showProgressDialog("正在准备，请稍后");
                            turingServiceBinder.cancleAll();
                            turingServiceBinder.startRecognize();
                            break;
                        case MotionEvent.ACTION_UP:
                            ret = true;
                            // Recognition may already have ended on its own before release, so
                            // stopRecognize is called only while still listening.
                            if (turingServiceBinder.isListening()) {
                                turingServiceBinder.stopRecognize();
                            }
                            break;
                    }
                }
                return ret;
            }
        });


        // Added after setUpRecyclerView because addMessage scrolls through layoutManager, which is
        // null before then.
        addOutTextMessage("很高兴为您服务!");
        addOutTextMessage("有什么能帮到您的!");

    }


    private void setUpRecyclerView(@NonNull View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The list fills from the top; following new messages to the bottom is left to
        // attemptSmoothScrollToBottom.
        layoutManager.setStackFromEnd(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        itemClickListener = new OnRecyclerItemClickListener(getContext()) {
            @Override
            public void onItemClick(View view, int position) {
                // do nothing
            }
            @Override
            public void onItemLongClick(View view, int position) {
                // do nothing
            }
        };
        recyclerView.addOnItemTouchListener(itemClickListener);
        // "speed" is set to 200ms/inch
        smoothScroller =
                new SnapperSmoothScroller(getContext()).setMillisecondsPerInchSearchingTarget(200f);
    }

    private void initTuringService() {
        turingService = new Intent(getContext(), TuringService.class);
        turingServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "onServiceConnected: 服务连接");
                turingServiceBinder = (TuringService.TuringServiceBinder) service;
                // The listener drives the whole chain: recognition, then Tourjing, then Turing as
                // a fallback, then TTS.
                turingServiceBinder.setTuringListener(new TuringService.TuringListener() {
                    @Override
                    public void onRecognizeResult(String msg) {
                        dialogUtils.dismissProgressDialog();
                        addInTextMessage(msg);
                        // 去图旅识别
                        turingServiceBinder.requestTourjing(msg);
                    }

                    @Override
                    public void onRecognizeError(int errType) {
                        dialogUtils.dismissProgressDialog();
                        // 识别出错
                        String speechStr;
                        // Only MSP_ERROR_NO_DATA gets its own reply; every other error code gets
                        // the generic one. Either reply is both spoken and added to the list.
                        switch (errType) {
                            case ErrorCode.MSP_ERROR_NO_DATA:
                                // 没有说话
                                speechStr = "您好像没有说话。";
                                break;
                            default:
                                speechStr = "出了点小错误。";
                                break;
                        }
                        turingServiceBinder.startTTS(speechStr);
                        addOutTextMessage(speechStr);
                    }

                    @Override
                    public void onTuringSuccess(String msg) {
                        // 调用图灵成功
                        dialogUtils.dismissProgressDialog();
                        turingServiceBinder.startTTS(msg);
                        addOutTextMessage(msg);
                    }

                    @Override
                    public void onTuringFail(String msg) {
                        // 调用图灵失败
                        dialogUtils.dismissProgressDialog();
                        String speechStr = "脑回路不通，无法思考";
                        turingServiceBinder.startTTS(speechStr);
                        addOutTextMessage(speechStr);
                    }

                    @Override
                    public void onRecognizeStart() {
                        // 语音识别开始
                        dialogUtils.showProgressDialog("正在聆听");
                    }

                    @Override
                    public void onEndOfSpeech() {
                        dialogUtils.showProgressDialog("正在思考");
                    }

                    @Override
                    public void onTourjingSuccess(String key, List<Poi> pois) {
                        // 调用图旅API成功
                        if (pois.isEmpty()) {
                            // 没有搜索到结果，去图灵搜索
                            turingServiceBinder.requestTuring(key);
                        } else {
                            // 存在结果，展示给用户
                            dialogUtils.dismissProgressDialog();
                            addOutPoiNamesMessage(pois);
                        }
                    }

                    @Override
                    public void onTourjingError(String text) {
                        // 调用图旅API失败
                        // 去请求图灵API
                        turingServiceBinder.requestTuring(text);
                    }
                });
                // This replays text queued by dealWithResult. It runs only after the listener is
                // set, so the results of that text reach it.
                if (pendingResult != null) {
                    dealWithResult(pendingResult);
                    pendingResult = null;
                }
            }

            // The binder field is not cleared here, so it keeps pointing at the old binder.
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
    }

    private void addOutTextMessage(String msg) {
        addMessage(outMessageFactory.newMessage(new TextContent(msg)));
    }

    private void addInTextMessage(String msg) {
        addMessage(inMessageFactory.newMessage(new TextContent(msg)));
    }

    /**
     * Caps the display at five POIs. For example, 8 POIs become subList(0, 5), which holds indices
     * 0 to 4 as a view of the caller's list; 5 or fewer are passed through unchanged.
     */
    private void addOutPoiNamesMessage(List<Poi> poiNames) {
        List<Poi> poiList = poiNames;
        if (poiList.size() > 5) {
            poiList = poiList.subList(0, 5);
        }
        addMessage(outMessageFactory.newMessage(new PoiContent(poiList)));
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * position is read before add, so it is the index the new item lands at: with 3 messages, the
     * new one is at index 3.
     */
    private void addMessage(@NonNull Message message) {
        int position = messages.size();
        messages.add(message);
        adapter.notifyItemInserted(position);
        attemptSmoothScrollToBottom();
    }

    /**
     * Scrolls only if the user is near the bottom. With 10 messages, last is 9, so it scrolls when
     * the last visible index is 6 or more. If the user has scrolled further up, the view stays
     * where it is.
     */
    private void attemptSmoothScrollToBottom() {
        int last = messages.size() - 1;
        Log.d("findLastVisibleItemPos", layoutManager.findLastVisibleItemPosition() + " last - 2: " + (last - 2));
        if (layoutManager.findLastVisibleItemPosition() >= last - 3) {
            smoothScroller.setTargetPosition(last);
            recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
        }
    }

    /**
     * Unbinding here pairs with the bindService call in onCreate; the fields are then nulled so
     * the touch handler and startSpeech skip the service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        recyclerView.removeOnItemTouchListener(itemClickListener);
        getActivity().unbindService(turingServiceConn);
        turingService = null;
        turingServiceConn = null;
        turingServiceBinder = null;
    }


    /**
     * The index is taken before removal so that notifyItemRemoved gets the removed item's old
     * position; the scroll goes to the last item as the list stood before removal.
     */
    public void removeMessage(Message message) {
        int position = messages.indexOf(message);
        recyclerView.scrollToPosition(messages.size() - 1);
        messages.remove(message);
        adapter.notifyItemRemoved(position);
    }

    /**
     * A full refresh, because no per-item positions are reported.
     */
    public void clearMessage() {
        messages.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * 开始语音识别
     */
    public void startSpeech() {
        // The dialog is shown even when the binder is still null, in which case no recognition
        // starts.
        dialogUtils.showProgressDialog("正在准备，请稍后");
        if (turingServiceBinder != null) {
            turingServiceBinder.cancleAll();
            turingServiceBinder.startRecognize();
        }
    }

    /**
     * This feeds typed text into the pipeline a recognition result takes. Text given before the
     * service has connected is handled once it connects.
     */
    public void dealWithResult(String str) {
        if (turingServiceBinder == null) {
            pendingResult = str;
            return;
        }
        // This follows the same path as onRecognizeResult, but no progress dialog is open to
        // dismiss.
        addInTextMessage(str);
        // 去图旅识别
        turingServiceBinder.requestTourjing(str);
    }
}
