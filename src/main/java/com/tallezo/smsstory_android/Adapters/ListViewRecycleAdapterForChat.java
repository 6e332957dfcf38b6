/*
 * Binds a list of FinalChatModel items into chat rows for a RecyclerView. Each row is inflated
 * from one layout that holds every variant: a sent bubble on the right, a received bubble on the
 * left, centred text, a centred image and a two-answer question. onBindViewHolder maps the model's
 * position code to "r", "l" or "c". It sends question rows (name "?") to InsertQuestion and all
 * others to SetText, and each shows one section and hides the rest. A message containing "![...]"
 * is shown as an image loaded through GetImageFromServer, and tapping the image passes its string
 * to the SimpleComand callback. Question rows use two-tap confirmation held in adapter-level
 * counters and report the choice through the same callback.
 */
package com.tallezo.smsstory_android.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallezo.smsstory_android.Interfaces.SimpleComand;
import com.tallezo.smsstory_android.Models.FinalChatModel;
import com.tallezo.smsstory_android.Picass_rounded_image.GetImageFromServer;
import com.tallezo.smsstory_android.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ListViewRecycleAdapterForChat extends RecyclerView.Adapter<ListViewRecycleAdapterForChat.ViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * The empty list is replaced by the constructor with the caller's own list object. Changes the
     * caller makes to that list are what the adapter shows once it is notified.
     */
    private ArrayList<FinalChatModel> listOfChatModels = new ArrayList<>();
    private GetImageFromServer getImageFromServer;
    private boolean isFullImage = false;
    /**
     * Width in pixels from which bubble and image sizes are derived: bubbles get half of it and
     * images get a percentage.
     */
    int maxWidth;

    SimpleComand comand;
    /**
     * Tap counters for the left and right answers of a question. They live in the adapter, not in
     * a holder, so every question row shares them; InsertQuestion and each confirmation clear
     * them.
     */
    private int firstAnswerClicked = 0;
    private int secondAnswerClicked = 0;


    /**
     * Keeps the callback used for enlarged pictures, answer selection and main-button visibility.
     */
    public ListViewRecycleAdapterForChat(Context context, ArrayList<FinalChatModel> listOfChatModels, int maxWidth, SimpleComand comand) {
        this.context = context;
        this.listOfChatModels = listOfChatModels;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.maxWidth = maxWidth;
        this.comand = comand;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing false keeps the item unattached while still taking layout params from the
        // parent; RecyclerView attaches the item itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_message_column, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        String finalPosition = "";
        // Any code other than "r" or "l", including an empty one, becomes centred. position must
        // not be null, because a switch on a null String throws NullPointerException.
        switch (listOfChatModels.get(i).position) {
            case "r":
                finalPosition = "r";
                break;
            case "l":
                finalPosition = "l";
                break;
            default:
                finalPosition = "c";
                break;
        }

        // The switch already centres an empty position; this step also gives the middle text a
        // transparent background.
        if (listOfChatModels.get(i).position.equals("")) {
            viewHolder.textViewMiddle.setBackgroundColor(Color.TRANSPARENT);
            finalPosition = "c";
        }
        // A name of "?" marks a question row, whose questionModel supplies the answer texts and
        // jump values; its message is not used.
        if (!listOfChatModels.get(i).name.equals("?")) {
            viewHolder.SetText(listOfChatModels.get(i).message, finalPosition, i);
        } else {
            viewHolder.InsertQuestion(listOfChatModels.get(i).questionModel.question, listOfChatModels.get(i).questionModel.goTo);
        }
    }

    @Override
    public int getItemCount() {
        return listOfChatModels != null ? listOfChatModels.size() : 0;
    }

    /**
     * Holds every section of the item layout. Holders are recycled, so each bind must set the
     * visibility of every section it relies on instead of assuming the layout defaults.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlReceived, rlSent, rlQuestion, rlMiddle, rlImageCenter;
        public LinearLayout linearLayoutAnswers;

        public TextView textViewReceived, textViewSent, leftAnswer, rightAnswer, text_message_sendName, text_message_reicivedName, textViewMiddle;
        ImageView imageViewReceived, imageView_message_send, imageViewCenter;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewReceived = itemView.findViewById(R.id.text_message_reicived);
            text_message_reicivedName = itemView.findViewById(R.id.text_message_reicivedName);
            textViewSent = itemView.findViewById(R.id.text_message_send);
            text_message_sendName = itemView.findViewById(R.id.text_message_sendName);
            textViewMiddle = itemView.findViewById(R.id.textViewTextMiddle);

            rlReceived = itemView.findViewById(R.id.relativeLayoutReceive);
            rlQuestion = itemView.findViewById(R.id.relativeLayoutQuestion);
            rlSent = itemView.findViewById(R.id.relativeLayoutSent);
            rlMiddle = itemView.findViewById(R.id.relativeLayoutMiddle);
            rlImageCenter = itemView.findViewById(R.id.RelativeLayoutImageCenter);

            linearLayoutAnswers = itemView.findViewById(R.id.linearLayoutAnswers);

            imageViewReceived = itemView.findViewById(R.id.imageViewReicive);
            imageView_message_send = itemView.findViewById(R.id.imageView_message_send);
            imageViewCenter = itemView.findViewById(R.id.imageViewCenter);
            leftAnswer = itemView.findViewById(R.id.leftAnswer);
            rightAnswer = itemView.findViewById(R.id.rightAnswer);
            // Answer text is centred once here because nothing later changes its gravity.
            leftAnswer.setGravity(Gravity.CENTER);
            rightAnswer.setGravity(Gravity.CENTER);
        }

        /**
         * Works in two passes. The switch first picks the visible section for the position and
         * fills the name label. The message is then checked for an image marker, and either an
         * image or styled text goes into that section. in is the row's message and i is its index
         * in the list.
         */
        public void SetText(final String in, String position, final int i) {
            switch (position) {
                case "r":
                    rlReceived.setVisibility(View.GONE);
                    rlQuestion.setVisibility(View.GONE);
                    rlMiddle.setVisibility(View.GONE);
                    rlImageCenter.setVisibility(View.GONE);
                    rlSent.setVisibility(View.VISIBLE);
                    // A name of "$" hides the speaker label by leaving it empty.
                    if (listOfChatModels.get(i).name.equals("$")) {
                        text_message_sendName.setText("");
                    } else
                        text_message_sendName.setText(listOfChatModels.get(i).name);

                    // Caps the bubble at half the available width, for example 540 when maxWidth
                    // is 1080.
                    textViewSent.setMaxWidth(maxWidth / 2);
                    break;
                case "l":
                    rlReceived.setVisibility(View.VISIBLE);
                    rlQuestion.setVisibility(View.GONE);
                    rlMiddle.setVisibility(View.GONE);
                    rlSent.setVisibility(View.GONE);
                    rlImageCenter.setVisibility(View.GONE);
                    if (listOfChatModels.get(i).name.equals("$")) {
                        text_message_reicivedName.setText("");
                    } else
                        text_message_reicivedName.setText(listOfChatModels.get(i).name);

                    textViewReceived.setMaxWidth(maxWidth / 2);
                    break;
                default:
                    rlReceived.setVisibility(View.GONE);
                    rlQuestion.setVisibility(View.GONE);
                    // For centred rows, an empty name selects the centre image section and any
                    // other name selects the centre text section.
                    if (listOfChatModels.get(i).name.equals("") || listOfChatModels.get(i).name == null) {
                        rlImageCenter.setVisibility(View.VISIBLE);
                        rlMiddle.setVisibility(View.GONE);
                    }
                    else {
                        rlMiddle.setVisibility(View.VISIBLE);
                        rlImageCenter.setVisibility(View.GONE);
                    }
                    rlSent.setVisibility(View.GONE);
                    // Centre text is taken from the model's message, which is the same string that
                    // onBindViewHolder passes in as in.
                    textViewMiddle.setText(listOfChatModels.get(i).message);
                    break;
            }
            // An empty message skips the image and text setup below, so only the section
            // visibility chosen above applies to it.
            if (in.length()>0) {
                // A message containing "![url]" is shown as an image instead of text
                String[] lines = in.split(Pattern.quote("!["));
                String s = null;
                if (lines.length > 1) {
                    // Only the text between the first "![" and the next "]" is kept. For "see
                    // ![pic.png] now", lines is ["see ", "pic.png] now"] and s becomes "pic.png".
                    // A message ending in "![" yields a single piece, because split drops trailing
                    // empty strings, so that message is shown as text.
                    String[] endingData = lines[1].split(Pattern.quote("]"));
                    s = endingData[0];
                }
                if (s != null) {
                    if (position.equals("r")) {
                        textViewSent.setVisibility(View.GONE);
                        textViewSent.setText("");
                        textViewSent.setBackgroundColor(Color.TRANSPARENT);
                        imageView_message_send.setVisibility(View.VISIBLE);
                        // Minimum size is 50 and 70 percent of maxWidth, so 1080 gives 540 by 756.
                        // Multiplying before dividing keeps integer division from producing 0,
                        // which 50 / 100 * maxWidth would.
                        imageView_message_send.setMinimumWidth(50 * maxWidth / 100);
                        imageView_message_send.setMinimumHeight(70 * maxWidth / 100);
                        // A new loader is created for each image bind and is given the row's
                        // colour along with the image string.
                        getImageFromServer = new GetImageFromServer(context);
                        getImageFromServer.imageInGame(imageView_message_send, s, listOfChatModels.get(i).color);
                        // s is assigned twice, so it is not effectively final and the listener
                        // cannot capture it; this final copy can be captured.
                        final  String url = s;
                        imageView_message_send.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                comand.setBigPicture(url);
                            }
                        });
                    } else if (position.equals("l")) {
                        textViewReceived.setVisibility(View.GONE);
                        textViewReceived.setText("");
                        textViewReceived.setBackgroundColor(Color.TRANSPARENT);
                        imageViewReceived.setVisibility(View.VISIBLE);
                        imageViewReceived.setMinimumWidth(50 * maxWidth / 100);
                        imageViewReceived.setMinimumHeight(70 * maxWidth / 100);
                        getImageFromServer = new GetImageFromServer(context);
                        getImageFromServer.imageInGame(imageViewReceived, s, listOfChatModels.get(i).color);
                        final  String url = s;
                        imageViewReceived.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                comand.setBigPicture(url);
                            }
                        });
                    } else {
                        // Centred images get a larger minimum, 70 by 80 percent of maxWidth, so
                        // 1080 gives 756 by 864.
                        rlImageCenter.setVisibility(View.VISIBLE);
                        imageViewCenter.setVisibility(View.VISIBLE);
                        imageViewCenter.setMinimumWidth(70 * maxWidth / 100);
                        imageViewCenter.setMinimumHeight(80 * maxWidth / 100);
                        getImageFromServer = new GetImageFromServer(context);
                        getImageFromServer.imageInGame(imageViewCenter, s, listOfChatModels.get(i).color);
                        final  String url = s;
                        imageViewCenter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                comand.setBigPicture(url);
                            }
                        });
                    }
                } else {
                    // Hides both side images so a recycled holder that last showed an image goes
                    // back to text.
                    imageViewReceived.setVisibility(View.GONE);
                    imageView_message_send.setVisibility(View.GONE);
                    if (position.equals("r")) {
                        textViewSent.setVisibility(View.VISIBLE);
                        textViewSent.setText(in);
                        textViewSent.setBackgroundResource(R.drawable.text_view_rounded_edge);

                        // The cast relies on text_view_rounded_edge inflating to a
                        // GradientDrawable, mutated so each bubble keeps its own colour. A null or
                        // empty colour gives a transparent fill; any other value must be a colour
                        // string that Color.parseColor accepts.
                        GradientDrawable gradientDrawable = (GradientDrawable) textViewSent.getBackground().mutate();
                        if (listOfChatModels.get(i).color == null || listOfChatModels.get(i).color.equals("")) {

                            gradientDrawable.setColor(Color.TRANSPARENT);
                        } else
                            gradientDrawable.setColor(Color.parseColor(listOfChatModels.get(i).color));
                    } else if (position.equals("l")) {
                        textViewReceived.setVisibility(View.VISIBLE);
                        textViewReceived.setText(in);
                        textViewReceived.setBackgroundResource(R.drawable.text_view_rounded_edge);

                        // Uses the same colour rule as the sent bubble: a null or empty colour is
                        // transparent, and any other string must parse as a colour.
                        GradientDrawable gradientDrawable = (GradientDrawable) textViewReceived.getBackground().mutate();
                        if (listOfChatModels.get(i).color == null || listOfChatModels.get(i).color.equals(""))
                            gradientDrawable.setColor(Color.TRANSPARENT);
                        else
                            gradientDrawable.setColor(Color.parseColor(listOfChatModels.get(i).color));
                    } else {
                        // Centred text shows the middle section and hides a centre image left over
                        // from an earlier bind.
                        rlMiddle.setVisibility(View.VISIBLE);
                        imageViewCenter.setVisibility(View.GONE);
                        textViewMiddle.setBackgroundColor(Color.TRANSPARENT);
                        textViewMiddle.setText(listOfChatModels.get(i).message);
                    }
                }
            }

        }

        /**
         * in supplies the two answer labels and jumpIN the two matching values. Both need at least
         * two elements because indexes 0 and 1 are read. Showing a question hides every other
         * section, and the main button stays hidden until an answer is confirmed.
         */
        public void InsertQuestion(final String[] in, final int[] jumpIN) {
            imageViewReceived.setVisibility(View.GONE);
            imageView_message_send.setVisibility(View.GONE);
            rlReceived.setVisibility(View.GONE);
            rlMiddle.setVisibility(View.GONE);
            rlSent.setVisibility(View.GONE);
            imageViewCenter.setVisibility(View.GONE);
            // Clears the minimum sizes that the image path sets on the side images.
            imageViewReceived.setMinimumWidth(0);
            imageViewReceived.setMinimumHeight(0);
            imageView_message_send.setMinimumWidth(0);
            imageView_message_send.setMinimumHeight(0);
            rlQuestion.setVisibility(View.VISIBLE);
            // A new question starts with neither answer highlighted, like its buttons below.
            firstAnswerClicked = 0;
            secondAnswerClicked = 0;
            // Hides the main button; only a confirmed answer shows it again.
            comand.showHideMainButton(false);
            int weight = (maxWidth - 20) / in.length;


            leftAnswer.setText(in[0]);
            rightAnswer.setText(in[1]);

            leftAnswer.setBackgroundResource(R.drawable.main_tap_button_for_game_play);
            rightAnswer.setBackgroundResource(R.drawable.main_tap_button_for_game_play);
            // setBackgroundResource can replace the view's padding with the drawable's own, so the
            // 30-pixel padding is reapplied after every background change.
            leftAnswer.setPadding(30, 30, 30, 30);
            rightAnswer.setPadding(30, 30, 30, 30);
            leftAnswer.setTextColor(Color.parseColor("#ffffff"));
            rightAnswer.setTextColor(Color.parseColor("#ffffff"));
            Log.d("size", "" + leftAnswer.getMinHeight());
            Log.d("size", "" + rightAnswer.getHeight());

            // The first tap highlights an answer, a second tap on the same answer confirms it
            leftAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping left resets the right counter, so switching sides restarts the
                    // count. Tapping left twice confirms left. Tapping left, right, then left only
                    // highlights left again.
                    firstAnswerClicked++;
                    secondAnswerClicked = 0;
                    if (firstAnswerClicked < 2) {

                        leftAnswer.setTextColor(Color.BLACK);
                        leftAnswer.setBackgroundResource(R.drawable.confirm_button);
                        rightAnswer.setTextColor(Color.WHITE);
                        rightAnswer.setBackgroundResource(R.drawable.main_tap_button_for_game_play);
                        leftAnswer.setPadding(30, 30, 30, 30);
                        rightAnswer.setPadding(30, 30, 30, 30);

                    } else {
                        // Reports the chosen label with its own jump value first and the other
                        // answer's value second. It then shows the main button again and returns
                        // both answers to the unselected style.
                        comand.setSelectedText(in[0], jumpIN[0], jumpIN[1]);
                        comand.showHideMainButton(true);
                        firstAnswerClicked = 0;
                        secondAnswerClicked = 0;

                        rightAnswer.setTextColor(Color.WHITE);
                        rightAnswer.setBackgroundResource(R.drawable.main_tap_button_for_game_play);
                        leftAnswer.setTextColor(Color.WHITE);
                        leftAnswer.setBackgroundResource(R.drawable.main_tap_button_for_game_play);
                        leftAnswer.setPadding(30, 30, 30, 30);
                        rightAnswer.setPadding(30, 30, 30, 30);

                    }

                }
            });
            rightAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the left handler: the right counter counts up and the left counter
                    // is reset.
                    secondAnswerClicked++;
                    firstAnswerClicked = 0;
                    if (secondAnswerClicked < 2) {
                        rightAnswer.setTextColor(Color.BLACK);
                        rightAnswer.setBackgroundResource(R.drawable.confirm_button);
                        leftAnswer.setTextColor(Color.WHITE);
                        leftAnswer.setBackgroundResource(R.drawable.main_tap_button_for_game_play);
                        leftAnswer.setPadding(30, 30, 30, 30);
                        rightAnswer.setPadding(30, 30, 30, 30);
                    } else {
                        // The jump arguments are swapped relative to the left handler, so the
                        // chosen answer's jump value still comes first.
                        comand.setSelectedText(in[1], jumpIN[1], jumpIN[0]);

                        comand.showHideMainButton(true);
                        secondAnswerClicked = 0;
                        firstAnswerClicked = 0;
                        rightAnswer.setTextColor(Color.WHITE);
                        rightAnswer.setBackgroundResource(R.drawable.main_tap_button_for_game_play);
                        leftAnswer.setTextColor(Color.WHITE);
                        leftAnswer.setBackgroundResource(R.drawable.main_tap_button_for_game_play);
                        leftAnswer.setPadding(30, 30, 30, 30);
                        rightAnswer.setPadding(30, 30, 30, 30);
                    }
                }
            });
        }
    }

}
