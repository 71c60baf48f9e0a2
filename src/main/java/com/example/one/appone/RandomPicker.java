/*
 * Picks a random food name or builds a random string, both drawing on one shared SecureRandom. The
 * nested Holder class creates the singleton and the generator on first access.
 */
package com.example.one.appone;

import java.security.SecureRandom;

public final class RandomPicker {
    public static final RandomPicker getInstance(){
        return Holder.instance;
    }

    private static class Holder{
        private static final RandomPicker instance = new RandomPicker();
        private static final SecureRandom random = new SecureRandom();
    }

    private final String[] foods = new String[]{"黄焖鸡","蛋炒饭","牛肉面","盖浇饭","过桥米线","烤冷面","肯德基","金拱门","木桶饭","大食堂","沙县小吃",
            "北京烤鸭","狗不理","盐水鸭","糯米饭","刀削面","肠粉","豆浆油条","酸菜鱼"};

    /**
     * 
     * @return food choice
     */
    String pickFood() {

        return foods[Holder.random.nextInt(foods.length)];
    }

    String randomString(int length) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        while (count < length){
            int tmp = Holder.random.nextInt(128);
            // Rejection sampling: of 0–127, only 33, 48–57, 64–90, 95 and 97–122 pass, that is
            // '!', the digits, '@', A–Z, '_' and a–z, 65 of 128 values. For example, 35 fails the
            // second test and is drawn again. A length of zero or less returns an empty string.
            if (tmp>=33&&(tmp<=33||tmp>=48)&&(tmp<=57||tmp>=64)&&(tmp<=90||(tmp>=95))&&tmp!=96&&tmp<=122){
                sb.append(String.valueOf((char) tmp));
                count ++;
            }
        }
        return sb.toString();
    }
}
