/*
 * Holds one user's ranking stats and formats the reward for display, each time prefixing the
 * R.string.reward text from MyApplication. getRewardText shortens large values with Chinese
 * ten-thousand and hundred-million units, while getRewardWithSeparators keeps the full number with
 * locale grouping.
 */
package com.solrinia.t2333.bean;

import com.solrinia.t2333.R;
import com.solrinia.t2333.application.MyApplication;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class UserRecord {

    private int comments;
    private String desc;
    private int dislikes;
    private int downloads;
    private String id;
    private int likes;
    private String name;
    private float percentage;
    private int rank;
    private int reward;
    private int shares;

    public String getId() {
        return id;
    }

    public String  getName()
    {
        return  name;
    }

    public String getDesc() {
        return desc;
    }

    public int getComments() {
        return comments;
    }

    public int getLikes() {
        return likes;
    }

    public int getShares() {
        return shares;
    }

    public int getRank() {
        return rank;
    }

    public float getPercentage() {
        return percentage;
    }

    public int getReward() {
        return reward;
    }

    /**
     * Examples: 9999 gives the prefix plus 9999; 123456 gives 12万 because integer division by
     * 10000 drops the remainder; 250000000 gives 2.50亿. Negative values take the first branch
     * unchanged.
     */
    public String getRewardText()
    {
        String rewardText = MyApplication.getInstance().getString(R.string.reward);

        if (reward < 10000) {
            rewardText += reward;
        } else if (reward < 100000000) {
            rewardText += reward / 10000 + "万";
        } else if(reward >= 100000000){
            // Float division keeps two decimals of hundred-millions, so the int maximum 2147483647
            // prints as 21.47亿.
            float money = (float)reward/100000000;
            DecimalFormat decimalFormat =new DecimalFormat("0.00");
            rewardText += decimalFormat.format(money) + "亿";
        }else {
            rewardText +=reward;
        }

        return rewardText;
    }

    public String getRewardWithSeparators()
    {
        // Grouping follows the default locale; for example, 1234567 becomes 1,234,567 in an
        // English locale.
        return MyApplication.getInstance().getString(R.string.reward)+NumberFormat.getInstance().format(reward);
    }
}
