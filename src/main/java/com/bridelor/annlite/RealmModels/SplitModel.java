/*
 * Holds either an array of split names or a list of category pairs; each constructor fills one
 * field and leaves the other null.
 */
package com.bridelor.annlite.RealmModels;

import com.bridelor.annlite.Miscellaneous.RetrofitModels;

import java.util.ArrayList;

public class SplitModel {

    public String[] splitNames;
    public ArrayList<RetrofitModels.SplitCats> cats;

    public SplitModel(ArrayList<RetrofitModels.SplitCats> cats){
        this.cats = cats;
    }

    public SplitModel(String[] splitNames){
        this.splitNames = splitNames;
    }
}
