/*
 * Shows an inbox of messages for the first User stored in Realm and lets that user send a typed or
 * dictated message. onCreateView inflates the layout, wires the toolbar and three floating
 * buttons, and then getAnnMessages loads the list through Retrofit into a RecyclerView. Each
 * request first reads the user id through setUserId, which opens a Realm instance on first use;
 * onDestroyView closes it. The send buttons set the isSendMode flag, which decides whether
 * showMessageDialog builds editable send fields or a read-only view, and the flag is cleared once
 * a send dialog is built. A speech recognizer writes its first result into the body field of the
 * dialog shown last.
 */
package com.bridelor.annlite.Views.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridelor.annlite.Adapters.MessagesAdapter;
import com.bridelor.annlite.Miscellaneous.MyApp;
import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.User;

import io.realm.Realm;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

import timber.log.Timber;

public class MessagesFragment extends Fragment implements View.OnClickListener {

    private ImageView imgBack;
    private TextView txtFragmentTitle;
    private View toolbar;

    private RecyclerView recycMessages;
    private TextView txtNoMessages;
    /**
     * fltButtonAdd toggles the other two buttons, which are visible only while isFltButtonOpen is
     * true.
     */
    private FloatingActionButton fltButtonAdd, fltButtonSendMessage, fltButtonSendVoice;
    /**
     * These four views are reassigned every time showMessageDialog inflates a new dialog. The Send
     * click and the speech listener always read the fields of the dialog built last.
     */
    private EditText edtSendSubject, edtSendContent;
    private TextView txtSubject, txtMessage;

    private Realm realm;
    private String userId;
    /**
     * Replaced by each initProgressBar call; the request callbacks dismiss whichever spinner was
     * created last.
     */
    private ProgressDialog progrsBar;
    //Floating Animations
    private Animation floatButtonOpen, floatButtonClose, rotateForward, rotateBackward;
    private boolean isFltButtonOpen = false;

    /**
     * Set to true by the two send buttons just before showMessageDialog runs. A call that finds it
     * false shows a read-only message.
     */
    private boolean isSendMode = false;
    private SpeechRecognizer speechRecognizer;
    private MessagesAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages, container, false);
        viewInitialisation(view);
        // Loading starts as soon as the view is built, with a modal spinner that stays until the
        // request callback runs.
        getAnnMessages();

        return view;
    }

    private void viewInitialisation(View view) {
        recycMessages = (RecyclerView) view.findViewById(R.id.recyc_messages);
        txtNoMessages = (TextView) view.findViewById(R.id.txt_no_ann_messages);
        fltButtonAdd = (FloatingActionButton) view.findViewById(R.id.add_flt_button);
        fltButtonSendMessage = (FloatingActionButton) view.findViewById(R.id.send_message_flt_button);
        fltButtonSendVoice = (FloatingActionButton) view.findViewById(R.id.send_voice_message_flt_button);

        //Load the floating animations
        floatButtonOpen = AnimationUtils.loadAnimation(getContext(), R.anim.fab_open);
        floatButtonClose = AnimationUtils.loadAnimation(getContext(), R.anim.fab_close);
        rotateForward = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_forward);
        rotateBackward = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_backward);

        toolbar = view.findViewById(R.id.app_bar);
        setToolBar(toolbar);

        fltButtonAdd.setOnClickListener(this);
        fltButtonSendMessage.setOnClickListener(this);
        fltButtonSendVoice.setOnClickListener(this);
    }

    private void setToolBar(View toolbarView) {
        txtFragmentTitle = (TextView) toolbarView.findViewById(R.id.txt_fragment_name);
        imgBack = (ImageView) toolbarView.findViewById(R.id.img_back_arrow);

        txtFragmentTitle.setText("Messages");
        imgBack.setOnClickListener(this);
    }

    private void initProgressBar(String loaderMessage) {
        // The spinner can't be cancelled by Back or by touch, so only a request callback can close
        // it. Each call creates a new spinner and overwrites the field.
        progrsBar = new ProgressDialog(getActivity());
        progrsBar.setMessage(loaderMessage);
        progrsBar.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        progrsBar.setCancelable(false);
        progrsBar.setCanceledOnTouchOutside(false);
        progrsBar.setIndeterminate(true);
        progrsBar.show();
    }

    /**
     * This reads the first User stored in Realm. With no stored user, findFirst returns null and
     * getId throws NullPointerException. The first call opens the default instance that later
     * calls reuse, and onDestroyView closes it.
     */
    private void setUserId() {
        if (realm == null)
            realm = Realm.getDefaultInstance();
        User user = realm.where(User.class).findFirst();
        userId = user.getId();
    }

    private void getAnnMessages() {
        initProgressBar("Loading your Messages... Please wait");
        setUserId();
        AnnMessagesApi service = MyApp.retrofit.create(AnnMessagesApi.class);
        // The "do" query value selects the show-all action on the shared inbox endpoint, and the
        // user id is passed as text.
        Call<ListOfMessages> call = service.getAnnMessage("showall", ("" + userId));

        // enqueue runs the request off the main thread; Retrofit on Android delivers these
        // callbacks on the main thread, so they can touch views.
        call.enqueue(new Callback<ListOfMessages>() {

            @Override
            public void onResponse(Call<ListOfMessages> call, Response<ListOfMessages> response) {
                // Retrofit leaves the body null for an error status or an empty response. The
                // spinner is dismissed before returning so it doesn't stay on screen.
                if (response.body() == null) {
                    progrsBar.dismiss();
                    Toast.makeText(getActivity(), "An error occurred", Toast.LENGTH_SHORT).show();
                    return;
                }
                Timber.wtf("Size %s", response.body().getAnnMessagesList().size());
                // An empty list shows the placeholder text. Otherwise generateMessageList fills
                // the list and dismisses the spinner itself.
                if (response.body().getAnnMessagesList().size() == 0) {
                    txtNoMessages.setVisibility(View.VISIBLE);
                    recycMessages.setVisibility(View.GONE);
                    progrsBar.dismiss();
                } else {
                    txtNoMessages.setVisibility(View.GONE);
                    recycMessages.setVisibility(View.VISIBLE);
                    generateMessageList(response.body().getAnnMessagesList());
                }
            }

            @Override
            public void onFailure(Call<ListOfMessages> call, Throwable t) {
                progrsBar.dismiss();
                // The log line carries both the error and the request URL.
                Timber.wtf("Error : %s", t.toString() + "Url :" + call.request().url());
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void generateMessageList(ArrayList<AnnMessage> annMessageList) {
        // A new adapter and layout manager are built on each load. The adapter receives this
        // fragment, whose public showMessageDialog and updateMessageStatus it can call.
        adapter = new MessagesAdapter(getActivity(), annMessageList, MessagesFragment.this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recycMessages.setLayoutManager(layoutManager);
        recycMessages.setAdapter(adapter);
        progrsBar.dismiss();
    }

    /**
     * Each call builds a new dialog. In send mode the EditTexts are shown, the subject box is
     * filled with strSubject, and strMessage is ignored; in read mode the TextViews show both
     * strings. For example, the voice button passes "Voice Message" and "", so the subject box
     * starts as "Voice Message" and the body stays empty.
     */
    public void showMessageDialog(String strSubject, String strMessage) {

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_show_message, null);
        dialogBuilder.setView(dialogView);

        edtSendSubject = (EditText) dialogView.findViewById(R.id.edt_send_text_subject);
        edtSendContent = (EditText) dialogView.findViewById(R.id.edt_send_text_body);
        txtSubject = (TextView) dialogView.findViewById(R.id.edtTxtsubjectbody);
        txtMessage = (TextView) dialogView.findViewById(R.id.edtTxtmessagebody);

        if (isSendMode) {

            edtSendContent.setVisibility(View.VISIBLE);
            edtSendSubject.setVisibility(View.VISIBLE);

            txtMessage.setVisibility(View.GONE);
            txtSubject.setVisibility(View.GONE);

            edtSendSubject.setText(strSubject);
        } else {

            edtSendContent.setVisibility(View.GONE);
            edtSendSubject.setVisibility(View.GONE);

            txtMessage.setVisibility(View.VISIBLE);
            txtSubject.setVisibility(View.VISIBLE);

            txtSubject.setText(strSubject);
            txtMessage.setText(strMessage);
        }

        if (isSendMode) {
            // Send reads both EditTexts at click time, so the body includes any text the speech
            // listener has written into it.
            dialogBuilder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    //sendMessage
                    sendMessageToAnn(edtSendSubject.getText().toString(), edtSendContent.getText().toString());
                }
            });

            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    //Do nothing
                }
            });
            // Cleared once the send buttons are added, so the next dialog is read-only unless a
            // send button sets the flag again.
            isSendMode = false;
        } else {
            dialogBuilder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    //Do nothing
                }
            });
            dialogBuilder.setNegativeButton("", null);
        }

        AlertDialog alertDialog = dialogBuilder.create();
        // Neither a touch outside nor Back closes the dialog; only its buttons do.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void sendMessageToAnn(String subject, String message) {
        initProgressBar("Sending your Message... Please wait");
        setUserId();
        AnnMessagesApi service = MyApp.retrofit.create(AnnMessagesApi.class);
        // Unlike getAnnMessages, the user id is passed directly, and the answer is parsed into the
        // same ListOfMessages shape.
        Call<ListOfMessages> call = service.sendAnnMessage(userId, subject, message);
        call.enqueue(new Callback<ListOfMessages>() {
            @Override
            public void onResponse(Call<ListOfMessages> call, Response<ListOfMessages> response) {
                // Success is judged by the message field of the first returned entry being exactly
                // "success". An error answer (no body) or an empty list counts as a failure.
                if (response.body() != null && !response.body().getAnnMessagesList().isEmpty()
                        && "success".equals(response.body().getAnnMessagesList().get(0).getMessage())) {
                    Toast.makeText(getActivity(), "Thank you for your feedback", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Unable to send message. Please try later", Toast.LENGTH_SHORT).show();
                }
                // The spinner is dismissed after either toast, whether or not the send succeeded.
                progrsBar.dismiss();
            }

            @Override
            public void onFailure(Call<ListOfMessages> call, Throwable t) {
                progrsBar.dismiss();
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showFloatButtonOptions() {
        // The add button rotates forward as the two child buttons fade in, and backward when they
        // close.
        fltButtonAdd.startAnimation(rotateForward);
        fltButtonSendMessage.setVisibility(View.VISIBLE);
        fltButtonSendMessage.startAnimation(floatButtonOpen);

        fltButtonSendVoice.setVisibility(View.VISIBLE);
        fltButtonSendVoice.startAnimation(floatButtonOpen);

        isFltButtonOpen = true;
    }

    private void hideFloatButtonOptions() {
        fltButtonAdd.startAnimation(rotateBackward);
        fltButtonSendMessage.startAnimation(floatButtonClose);
        fltButtonSendMessage.setVisibility(View.GONE);

        fltButtonSendVoice.startAnimation(floatButtonClose);
        fltButtonSendVoice.setVisibility(View.GONE);

        isFltButtonOpen = false;
    }

    /**
     * A new recognizer is created on each call, after the previous one is destroyed. The listener
     * stops and detaches it after the first result or error.
     */
    public void startListener() {
        Toast.makeText(getContext(), "Speak Now", Toast.LENGTH_SHORT).show();
        if (speechRecognizer != null)
            speechRecognizer.destroy();
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
        speechRecognizer.setRecognitionListener(new listener());
        speechRecognizer.startListening(new Intent());
    }

    /**
     * Asks the shared inbox endpoint, with the "update" action, to set the read status to 1 for
     * messageId. The answer's content is ignored. No spinner is created here, so the callbacks
     * dismiss whichever progrsBar was created last.
     */
    public void updateMessageStatus(int messageId) {
        setUserId();
        AnnMessagesApi service = MyApp.retrofit.create(AnnMessagesApi.class);
        Call<ListOfMessages> call = service.updateMessageStatus("update", userId, messageId, 1);
        call.enqueue(new Callback<ListOfMessages>() {
            @Override
            public void onResponse(Call<ListOfMessages> call, Response<ListOfMessages> response) {
                progrsBar.dismiss();
            }

            @Override
            public void onFailure(Call<ListOfMessages> call, Throwable t) {
                progrsBar.dismiss();
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // All four buttons share this handler, which switches on the view id.
        switch (view.getId()) {
            case R.id.add_flt_button:
                if (isFltButtonOpen) {
                    hideFloatButtonOptions();
                } else {
                    showFloatButtonOptions();
                }
                break;

            case R.id.send_message_flt_button:
                // The flag must be set before showMessageDialog so that the dialog is built with
                // send fields.
                isSendMode = true;
                showMessageDialog("Message", "");
                break;

            case R.id.send_voice_message_flt_button:
                isSendMode = true;
                showMessageDialog("Voice Message", "");
                // Listening starts after the dialog is built, so edtSendContent already points at
                // this dialog's body field when a result arrives.
                startListener();
                break;

            case R.id.img_back_arrow:
                // Back pops the top back-stack entry.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // getAnnMessages runs from onCreateView, so realm has been opened by this point. Setting
        // it to null makes the next setUserId open a fresh instance if the view is recreated.
        realm.close();
        realm = null;
        if (speechRecognizer != null)
            speechRecognizer.destroy();
    }

    /**
     * Each query name becomes a URL parameter of a GET request. The first two methods share one
     * script and differ in their "do" value and extra parameters.
     */
    interface AnnMessagesApi {
        @GET("callInboxShowAll.php")
        Call<ListOfMessages> getAnnMessage(@Query("do") String doValue,
                                           @Query("user_Id") String userId);

        @GET("callInboxShowAll.php")
        Call<ListOfMessages> updateMessageStatus(@Query("do") String doValue,
                                                 @Query("user_Id") String userId,
                                                 @Query("message_Id") int messageId,
                                                 @Query("read_Status") int readStatus);

        @GET("saveUserMessage.php")
        Call<ListOfMessages> sendAnnMessage(@Query("userid") String userId,
                                            @Query("subject") String subject,
                                            @Query("body") String body);
    }

    /**
     * getAnnMessagesList returns the stored list itself, so changes made by a caller show up in
     * this object.
     */
    class ListOfMessages {
        private ArrayList<AnnMessage> annMessages = new ArrayList<AnnMessage>();

        public ListOfMessages(ArrayList<AnnMessage> annMessages) {
            this.annMessages = annMessages;
        }

        public ArrayList<AnnMessage> getAnnMessagesList() {
            return annMessages;
        }
    }

    /**
     * Static, so instances can exist without a fragment. readStatus is the only field that can
     * change after construction.
     */
    public static class AnnMessage {
        private String subject;
        private String message;
        private String date;
        private int messageId;
        private int userId;
        private int readStatus;

        public AnnMessage(String subject, String message, String date, int messageId, int userId, int readStatus) {
            this.subject = subject;
            this.message = message;
            this.date = date;
            this.messageId = messageId;
            this.userId = userId;
            this.readStatus = readStatus;
        }

        public String getSubject() {
            return subject;
        }

        public String getMessage() {
            return message;
        }

        public String getDate() {
            return date;
        }

        public int getMessageId() {
            return messageId;
        }

        public int getUserId() {
            return userId;
        }

        public int getReadStatus() {
            return readStatus;
        }

        public void setReadStatus(int readStatus) {
            this.readStatus = readStatus;
        }
    }

    /**
     * Of all the callbacks, only onError and onResults act; the rest are empty.
     */
    class listener implements RecognitionListener {
        public void onReadyForSpeech(Bundle params) {
        }

        public void onBeginningOfSpeech() {
        }

        public void onRmsChanged(float rmsdB) {
        }

        public void onBufferReceived(byte[] buffer) {
        }

        public void onEndOfSpeech() {
        }

        public void onError(int error) {
            // Stopping and detaching the listener prevents further callbacks. The recognizer
            // itself is destroyed by the next startListener call or by onDestroyView.
            speechRecognizer.stopListening();
            speechRecognizer.setRecognitionListener(null);
        }

        public void onResults(Bundle results) {
            ArrayList data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            float[] score = results.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
            // The first recognition hypothesis replaces any text already in the body field of the
            // dialog shown last.
            edtSendContent.setText(data.get(0).toString());
            speechRecognizer.stopListening();
            speechRecognizer.setRecognitionListener(null);
        }

        public void onPartialResults(Bundle partialResults) {
        }

        public void onEvent(int eventType, Bundle params) {
        }
    }
}
