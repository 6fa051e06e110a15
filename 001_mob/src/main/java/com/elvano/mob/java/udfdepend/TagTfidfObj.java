/*
 * Holds a tag index paired with its score, exposed both as public fields and through accessors.
 * main shows a list of these objects sorted by score, highest first.
 */
package com.elvano.mob.java.udfdepend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <p>
 * 标签得分对象
 * </p>
 *
 */
public class TagTfidfObj {
    
    /**
     * <p>
     * 标签的代号
     * </p>
     */
    public Integer index;

    /**
     * <p>
     * 标签的得分
     * </p>
     */
    public Double tfidf;

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Double getTfidf() {
        return tfidf;
    }

    public void setTfidf(Double tfidf) {
        this.tfidf = tfidf;
    }

    public static void main(String[] args) {
        List<TagTfidfObj> list = new ArrayList<TagTfidfObj>();
        TagTfidfObj user1 = new TagTfidfObj();
        user1.setIndex(4);
        user1.setTfidf(1.9);

        TagTfidfObj user2 = new TagTfidfObj();
        user2.setIndex(2);
        user2.setTfidf(2.0);
        
        TagTfidfObj user3 = new TagTfidfObj();
        user3.setIndex(6);
        user3.setTfidf(1.0);

        list.add(user1);
        list.add(user2);
        list.add(user3);
        
        // Comparing arg1 to arg0 reverses the natural order, so scores 1.9, 2.0 and 1.0 print as
        // indexes 2, 4 and 6. A null score throws inside compareTo, so every object needs a tfidf
        // value before sorting.
        Collections.sort(list, new Comparator<TagTfidfObj>() {
            @Override
            public int compare(TagTfidfObj arg0, TagTfidfObj arg1) {
                return arg1.getTfidf().compareTo(arg0.getTfidf());
            }
        });

        for(TagTfidfObj u: list){
            System.out.println("getIndex  " + u.getIndex() + "  getTfidf " +  u.getTfidf());
        }
    }
}
