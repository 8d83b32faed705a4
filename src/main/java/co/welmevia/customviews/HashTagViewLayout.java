/*
 * Compound view for writing a body text of up to 300 characters, with hashtag suggestions.
 * initialize must run first: it stores the host activity, wires the suggestion list and loads the
 * starting text, and only then attaches the input filter and text watcher. While the user types,
 * the watcher finds a hashtag under the cursor and remembers the text before that word and after
 * the cursor. It then queries the hashtag API, and a response is shown only if the text still ends
 * with that query. Picking a suggestion rebuilds the text from the saved parts and suppresses the
 * search that the rebuild would trigger.
 */
package co.welmevia.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.adapter.HashtagAdapter;
import co.welmevia.app.R;
import co.welmevia.helpers.recyclerview.ItemClickListener;
import co.welmevia.helpers.recyclerview.RecyclerTouchListener;

import app.api.RetrofitClient;
import app.api.ResponseCallback;
import app.api.ShotApiService;
import app.badge.CountedItem;
import app.model2.Share;
import app.ui.base.BaseActivity;
import app.util.AppUtils;

import java.util.List;

import retrofit2.Response;

public class HashTagViewLayout extends RelativeLayout {

    private LinearLayoutManager layoutManager;
    private RecyclerView hashTagList;
    private HashtagAdapter hashTagAdapter;
    /**
     * Holds the text before the cursor while a search runs, and then the rebuilt text once a
     * suggestion is picked.
     */
    private String textBeforeCursor;
    /**
     * Set when a suggestion is picked. The next afterTextChanged then takes its else branch, which
     * clears the flag and hides the list instead of searching.
     */
    private boolean suppressSuggestions = false;
    private BaseActivity hostActivity;


    private RelativeLayout suggestionsContainer;

    /**
     * Captured in afterTextChanged when a search starts, and joined around the picked tag in the
     * item click handler.
     */
    private String prefix = "";
    private String suffix = "";

    private EditText inputField;
    private TextView counterText;
    private String selectedTag = "";
    private HashTagListener listener;

    public HashTagViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_hashtag_custom, this);

        suggestionsContainer = rootView.findViewById(R.id.relativeLayoutSearchHashTag);
        hashTagList = findViewById(R.id.recyclerViewSearchTags);

        inputField = rootView.findViewById(R.id.editTextShareBody);
        inputField.setHint(getResources().getString(R.string.hint_body_comment));
        counterText = rootView.findViewById(R.id.textViewEditTextShareBodyCount);


    }

    /**
     * This method adds space to hashtag suggestion container view layout below the input edittext.
     *
     * @param spaceHeight
     */
    private void setMarginToHashTag(int spaceHeight) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Top margin in raw pixels, 140 plus the extra space: a line index of 3 gives 3 * 30 = 90
        // and a margin of 230.
        params.setMargins(0, 140 + spaceHeight, 0, 0);
        suggestionsContainer.setLayoutParams(params);
    }

    /**
     * This method is called with new hashtag suggestions list.
     *
     * @param tags
     */
    private void updateSuggestions(List<CountedItem> tags) {
        if (hashTagAdapter == null) {
            // The adapter is made lazily on the first response and needs hostActivity, so
            // initialize must have run.
            hashTagAdapter = new HashtagAdapter(hostActivity.getViewName());
            hashTagList.setAdapter(hashTagAdapter);
            hashTagAdapter.setItems(tags);
        } else {
            hashTagAdapter.setItems(tags);
        }

        // An empty result hides the container.
        if (tags.size() > 0) {
            suggestionsContainer.setVisibility(View.VISIBLE);
        } else {
            suggestionsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * This method calls an API request to get hashtag suggestion list.
     *
     * @param s
     */
    private void searchTags(String s) {
        ShotApiService apiService = RetrofitClient.getRetrofit().create(ShotApiService.class);
        // Every '#' is removed, so a bare "#" leaves an empty query and sends no request.
        String query = s.replace("#", "");
        if (query.isEmpty()) return;

        apiService.getHashtagShots(query.trim()).enqueue(new ResponseCallback<List<CountedItem>>(hostActivity) {
            @Override
            public void onSuccess(Response<List<CountedItem>> response) {
                // Drops stale responses. If "#ca" was requested but the text before the cursor now
                // ends with "#cat", or a space follows the last '#', the result is ignored.
                String current = inputField.getText().toString().substring(0, inputField.getSelectionStart());
                if (!current.endsWith(s) || current.lastIndexOf("#") <= current.lastIndexOf(" ")) return;
                updateSuggestions(response.body());
            }
        });
    }

    /**
     * This method attaches the listeners to views.
     */
    private void attachListeners() {
        final ColorStateList textColors = counterText.getTextColors();
        // filter to check special characters input.
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Input whose text is contained in "[]", such as a typed "[" or "]", is replaced
                // by nothing. A longer paste that merely includes a bracket does not match and
                // passes through.
                if (source != null && "[]".contains("" + source)) {
                    return "";
                }
                return null;
            }
        };
        inputField.setFilters(new InputFilter[] { inputFilter });

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Characters left. Going over 300 turns the counter red but does not block input;
                // callers check isTextWithinLimit.
                int letterCount = 300 - inputField.length();
                counterText.setText("" + letterCount);

                if (letterCount < 0) {
                    counterText.setTextColor(Color.RED);
                } else {
                    counterText.setTextColor(textColors);
                }

                // The text inserted by this change. When AppUtils finds it neither alphabetic nor
                // numeric, the suggestions are hidden.
                String change = s.subSequence(start, start + count).toString();
                if (!change.isEmpty() && !AppUtils.isAlphabetic(change) && !AppUtils.isNumeric(change))
                    suggestionsContainer.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String textBeforeSelection = editable.toString().substring(0, inputField.getSelectionStart());

                // A hashtag is under the cursor when the last '#' before the cursor comes after
                // the last space. For "hi #ca" with the cursor at its end and "t" after it, prefix
                // is "hi ", the query is "#ca" and the suffix is "t".
                if (textBeforeSelection.lastIndexOf("#") > textBeforeSelection.lastIndexOf(" ") && !suppressSuggestions) {
                    textBeforeCursor = editable.toString().substring(0, inputField.getSelectionStart());
                    prefix = textBeforeCursor.substring(0, textBeforeCursor.lastIndexOf(" ") + 1);
                    String queryString = textBeforeCursor.substring(textBeforeSelection.lastIndexOf("#"));
                    suffix = editable.toString().substring(inputField.getSelectionStart());

                    if (textBeforeCursor.lastIndexOf("#") > textBeforeCursor.lastIndexOf(" ")) {
                        searchTags(queryString);
                    }

                } else {
                    suppressSuggestions = false;
                    suggestionsContainer.setVisibility(View.GONE);
                }

                int lines = AppUtils.getCurrentLineIndex(inputField);
                if (lines < 7) {
                    setMarginToHashTag(lines * 30);
                } else {
                    int space = lines * 35;
                    setMarginToHashTag(space);
                }

                if (listener != null) {
                    listener.onTextChange(inputField.getText().toString());
                }
            }
        });


    }

    /**
     * This method returns the text input to edittext.
     *
     * @return
     */
    public CharSequence getText() {
        return this.inputField.getText();
    }

    /**
     * Listeners are attached only after the starting text is set, so loading that text runs no
     * search and no onTextChange; that is why the counter is set by hand below. A share's body
     * comment wins over hashTagString, and only the body comment moves the cursor to the end.
     */
    public void initialize(BaseActivity activity, Share share, String hashTagString) {
        this.hostActivity = activity;
        layoutManager = new LinearLayoutManager(activity);
        hashTagList.setLayoutManager(layoutManager);

        hashTagList.addOnItemTouchListener(new RecyclerTouchListener(hostActivity, hashTagList, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tag is read from the row's TextView, not from the adapter by position.
                TextView textViewShotHashTag = view.findViewById(R.id.textViewShotHashTag);
                selectedTag = textViewShotHashTag.getText().toString();
                textBeforeCursor = prefix + selectedTag + suffix;
                // Must be set before setText so that the resulting afterTextChanged does not
                // search again.
                suppressSuggestions = true;
                inputField.setText(textBeforeCursor);
                int pos = inputField.getText().length();
                // The cursor goes to the end of the whole text, after any suffix.
                inputField.setSelection(pos);
                suggestionsContainer.setVisibility(View.GONE);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        if (share != null && share.getBodyComment() != null && share.getBodyComment().getText() != null) {
            inputField.setText(share.getBodyComment().getText());
            inputField.setSelection(share.getBodyComment().getText().length());
        } else if (hashTagString != null) {
            inputField.setText(hashTagString);
        }

        attachListeners();
        int letterCount = 300 - inputField.length();
        counterText.setText("" + letterCount);
        if (letterCount < 0) {
            counterText.setTextColor(Color.RED);
        }
    }

    public void setHashTagViewLayoutInterface(HashTagListener listener) {
        this.listener = listener;
    }

    /**
     * Counts the characters of the current text against the same 300 limit the counter shows.
     */
    public boolean isTextWithinLimit() {
        return getText().length() <= 300;
    }


    public interface HashTagListener {
        void onTextChange(String text);
    }

}
