/*
 * Lets the user rate a shop with stars and a text review, and stores them as a new Shop row in
 * Realm. onCreateView opens Realm and binds the views. The submit button then re-reads the review
 * text and rating, writes them in one transaction, shows a thank-you message and pops the back
 * stack. The Realm instance lives from initialization until onDestroyView.
 */
package com.bridelor.annlite.Views.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridelor.annlite.R;
import com.bridelor.annlite.RealmModels.Shop;

import io.realm.Realm;

public class ShopRatingFragment extends Fragment  implements View.OnClickListener{

    private RelativeLayout toolbar;
    private TextView  txtFragmentTitle;
    private EditText edtShopReview ;
    private Realm realm;
    private String shopReview;
    private int shopRating;
    private ImageView imgBack;
    private Button btnSubmit;
    private RatingBar shopRatingBar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_shop_rating, container, false);
        initialization(view);
        setToolBar(toolbar);
        // Reads the fields before any input; submit reads them again, so the stored values are
        // those at submit time.
        getDataOfReviewAndRating();
        btnSubmit.setOnClickListener(this);
        return view;
    }

    private void saveReviewAndRatingToRealm() {
        realm.beginTransaction();
        // createObject adds a new row on each submit rather than updating an existing one.
        Shop addShopReviewAndRating = realm.createObject(Shop.class);
        addShopReviewAndRating.setReview(shopReview);
        addShopReviewAndRating.setRating(shopRating);
        realm.commitTransaction();
        // Shown only after the commit, so the message follows a completed write.
        Toast.makeText(getActivity(), "Thanks For Feedback..!!",Toast.LENGTH_LONG).show();
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void getDataOfReviewAndRating() {
        shopReview = edtShopReview.getText().toString();
        // The cast drops any fraction of a star, e.g. 3.5 becomes 3.
        shopRating = (int)shopRatingBar.getRating();
    }


    private void initialization(View view) {
        // Closed in onDestroyView.
        realm = Realm.getDefaultInstance();
        toolbar = (RelativeLayout)view.findViewById(R.id.app_bar);
        shopRatingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        edtShopReview = (EditText) view.findViewById(R.id.edtShopReview);
        btnSubmit     = (Button) view.findViewById(R.id.btnSubmit);
    }


    private void setToolBar(View toolbarView) {
        txtFragmentTitle = (TextView) toolbarView.findViewById(R.id.txt_fragment_name);
        txtFragmentTitle.setText("Ratings & Reviews");
        // Padding is in pixels, 16 above and 16 below.
        txtFragmentTitle.setPadding(0, 16, 0, 16);
        imgBack = (ImageView) toolbarView.findViewById(R.id.img_back_arrow);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                getDataOfReviewAndRating();
                saveReviewAndRatingToRealm();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realm.close();
    }
}
