/*
 * Supplies built-in banner data: weighted lists of banner ids for each BannerType, and a table of
 * BannerDetails keyed by banner id, both filled in the constructor. Each of the four getters first
 * runs a one-time copy of every asset under "pic" into the parent's banner directory, guarded by
 * the static copyAlready flag. Each getter then returns a whole map or one entry from it. The copy
 * lists the asset folder, creates the directory when needed and streams each file through
 * copyFile. The getters return the internal maps and lists themselves, so callers share that
 * state.
 */
package com.zenmeria.Banner;

import android.content.Context;
import android.content.res.AssetManager;

import com.zenmeria.Community.GsonModel.GsonConstant;
import com.pelraro.libcore.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BannerDefault extends BannerData {
    protected boolean getDefaultPromotionState() {
        return false;
    }

    protected String getDefaultVersion() {
        return "0.0.0";
    }


    /**
     * Maps each BannerType to a list of banner ids with pick weights. Several types point at the
     * same list instance, so changing the list through one type changes it for every type that
     * shares it.
     */
    private HashMap<BannerType, List<BannerChances>> bannerSequences = new HashMap<BannerType, List<BannerChances>>();
    /**
     * Keys are banner ids. They include every id used in the sequence lists, plus 1003 and 1004,
     * which appear in no list and are reached only through a key lookup.
     */
    private HashMap<String, BannerDetails> bannerMap = new HashMap<String, BannerDetails>();
    /**
     * Because the flag is static, once any instance has run the copy no instance repeats it. It is
     * set to true after copyAssets returns even if files failed, because copyAssets catches its
     * own errors, so a failed copy is not retried.
     */
    public static boolean copyAlready = false;

    protected BannerDefault() {
        // set up the banner chances
        List<BannerChances> temp = new ArrayList<BannerChances>();
        // Each of the first fifteen ids weighs 1/20 = 0.05, and id 1002 weighs 5/20 = 0.25, so the
        // list sums to 15 × 0.05 + 0.25 = 1.0.
        double equalProb = 1.0 / 20.0;
        temp.add(new BannerChances("0001", equalProb));
        temp.add(new BannerChances("0002", equalProb));
        temp.add(new BannerChances("0003", equalProb));
        temp.add(new BannerChances("0004", equalProb));
        temp.add(new BannerChances("0006", equalProb));
        temp.add(new BannerChances("0007", equalProb));
        temp.add(new BannerChances("0009", equalProb));
        temp.add(new BannerChances("0010", equalProb));
        temp.add(new BannerChances("0012", equalProb));
        temp.add(new BannerChances("0013", equalProb));
        temp.add(new BannerChances("0022", equalProb));
        temp.add(new BannerChances("0024", equalProb));
        temp.add(new BannerChances("0103", equalProb));
        temp.add(new BannerChances("0105", equalProb));
        temp.add(new BannerChances("0109", equalProb));
        // Five times the base weight, so 1002 weighs as much as five ordinary ids together.
        temp.add(new BannerChances("1002", equalProb * 5));

        // All twelve walking and menu types receive this one list object, not copies.
        bannerSequences.put(BannerType.WalkingWithWristband, temp);
        bannerSequences.put(BannerType.WalkingWithWristbandDao, temp);
        bannerSequences.put(BannerType.WalkingWithWristbandQi, temp);
        bannerSequences.put(BannerType.WalkingWithWristbandProfessionalQi, temp);
        bannerSequences.put(BannerType.WalkingWithoutWristband, temp);
        bannerSequences.put(BannerType.WalkingPromotion, temp);
        bannerSequences.put(BannerType.MenuPromotion, temp);
        bannerSequences.put(BannerType.MenuWithoutWristband, temp);
        bannerSequences.put(BannerType.MenuWithWristband, temp);
        bannerSequences.put(BannerType.MenuWithWristbandDao, temp);
        bannerSequences.put(BannerType.MenuWithWristbandQi, temp);
        bannerSequences.put(BannerType.MenuWithWristbandProfessionalQi, temp);

        List<BannerChances> temp1 = new ArrayList<BannerChances>();
        // Eleven sleeping ids at 1/11 each (about 0.0909) sum to 1.0. Reassigning equalProb does
        // not touch the weights already stored in temp's entries, since a double is passed by
        // value.
        equalProb = 1.0 / 11.0;
        temp1.add(new BannerChances("0101", equalProb));
        temp1.add(new BannerChances("0102", equalProb));
        temp1.add(new BannerChances("0103", equalProb));
        temp1.add(new BannerChances("0104", equalProb));
        temp1.add(new BannerChances("0105", equalProb));
        temp1.add(new BannerChances("0106", equalProb));
        temp1.add(new BannerChances("0107", equalProb));
        temp1.add(new BannerChances("0108", equalProb));
        temp1.add(new BannerChances("0109", equalProb));
        temp1.add(new BannerChances("0110", equalProb));
        temp1.add(new BannerChances("0111", equalProb));
        // All six sleeping types share this single list object.
        bannerSequences.put(BannerType.SleepingWithWristband, temp1);
        bannerSequences.put(BannerType.SleepingWithWristbandDao, temp1);
        bannerSequences.put(BannerType.SleepingWithWristbandQi, temp1);
        bannerSequences.put(BannerType.SleepingWithWristbandProfessionalQi, temp1);
        bannerSequences.put(BannerType.SleepingWithoutWristband, temp1);
        bannerSequences.put(BannerType.SleepingPromotion, temp1);

        // set up the banner map
        bannerMap.put("0001", new BannerDetails("","","","","","",0,1));
        // Ids 0001 and 0101 pass 0 as the seventh argument, while every other entry passes 1. All
        // ids below 1002 pass empty strings in the first six arguments.
        bannerMap.put("0002", new BannerDetails("","","","","","",1,1));
        bannerMap.put("0003", new BannerDetails("","","","","","",1,1));
        bannerMap.put("0004", new BannerDetails("","","","","","",1,1));
        bannerMap.put("0006", new BannerDetails("","","","","","",1,1));
        bannerMap.put("0007", new BannerDetails("","","","","","",1,1));
        bannerMap.put("0009", new BannerDetails("","","","","","",1,1));
        bannerMap.put("0010", new BannerDetails("","","","","","",1,1));
        bannerMap.put("0012", new BannerDetails("","","","","","",1,1));
        bannerMap.put("0013", new BannerDetails("","","","","","",1,1));
        bannerMap.put("0022", new BannerDetails("","","","","","",1,1));
        bannerMap.put("0024", new BannerDetails("","","","","","",1,1));
        bannerMap.put("0101", new BannerDetails("","","","","","",0,1));
        bannerMap.put("0102", new BannerDetails("","","","","","",1,1));
        bannerMap.put("0103", new BannerDetails("","","","","","",1,1));
        bannerMap.put("0104", new BannerDetails("","","","","","",1,1));
        bannerMap.put("0105", new BannerDetails("","","","","","",1,1));
        bannerMap.put("0106", new BannerDetails("","","","","","",1,1));
        bannerMap.put("0107", new BannerDetails("","","","","","",1,1));
        bannerMap.put("0108", new BannerDetails("","","","","","",1,1));
        bannerMap.put("0109", new BannerDetails("","","","","","",1,1));
        bannerMap.put("0110", new BannerDetails("","","","","","",1,1));
        bannerMap.put("0111", new BannerDetails("","","","","","",1,1));
        // Ids 1002 to 1004 pass the same concatenated GsonConstant address in all six string
        // arguments.
        bannerMap.put("1002", new BannerDetails(GsonConstant.DocDOMAIN+GsonConstant.BuyWristbandWeb, GsonConstant.DocDOMAIN+GsonConstant.BuyWristbandWeb, GsonConstant.DocDOMAIN+GsonConstant.BuyWristbandWeb,GsonConstant.DocDOMAIN+GsonConstant.BuyWristbandWeb,GsonConstant.DocDOMAIN+GsonConstant.BuyWristbandWeb,GsonConstant.DocDOMAIN+GsonConstant.BuyWristbandWeb,1,1));
        bannerMap.put("1003", new BannerDetails(GsonConstant.DocDOMAIN+GsonConstant.BuyWristbandWeb, GsonConstant.DocDOMAIN+GsonConstant.BuyWristbandWeb, GsonConstant.DocDOMAIN+GsonConstant.BuyWristbandWeb,GsonConstant.DocDOMAIN+GsonConstant.BuyWristbandWeb,GsonConstant.DocDOMAIN+GsonConstant.BuyWristbandWeb,GsonConstant.DocDOMAIN+GsonConstant.BuyWristbandWeb,1,1));
        bannerMap.put("1004", new BannerDetails(GsonConstant.DocDOMAIN+GsonConstant.BuyWristbandWeb, GsonConstant.DocDOMAIN+GsonConstant.BuyWristbandWeb, GsonConstant.DocDOMAIN+GsonConstant.BuyWristbandWeb,GsonConstant.DocDOMAIN+GsonConstant.BuyWristbandWeb,GsonConstant.DocDOMAIN+GsonConstant.BuyWristbandWeb,GsonConstant.DocDOMAIN+GsonConstant.BuyWristbandWeb,1,1));
    }

    /**
     * Returns the internal map itself, so a caller that puts or removes entries alters the
     * defaults for every later call on this instance.
     */
    protected HashMap<String, BannerDetails> getDefaultBannerMap(Context context) {
        // The copy is triggered by whichever getter runs first, because the constructor has no
        // Context with which to reach the assets.
        if (!copyAlready) {
            copyAssets(context);
            copyAlready = true;
        }
        return bannerMap;
    }

    protected HashMap<BannerType, List<BannerChances>> getDefaultBannerSequencesMap(Context context) {
        if (!copyAlready) {
            copyAssets(context);
            copyAlready = true;
        }
        return bannerSequences;
    }

    /**
     * Returns null when the id has no entry, for example "0005", which is absent from the table.
     */
    protected BannerDetails getDefaultBannerMapByKey(Context context, String key) {
        Logger.log("come getdefaultbanner");
        if (!copyAlready) {
            copyAssets(context);
            copyAlready = true;
        }
        if (bannerMap.get(key) != null) {
            Logger.log("getdefaultbanner");
            return bannerMap.get(key);
        }
        return null;
    }

    /**
     * Returns null for any type the constructor did not register. For a registered type it returns
     * the shared list itself.
     */
    protected List<BannerChances> getDefaultBannerSequencesMapByType(Context context, BannerType type) {
        Logger.log("come getdefaultbannertype");
        if (!copyAlready) {
            copyAssets(context);
            copyAlready = true;
        }
        if (bannerSequences.get(type) != null) {
            Logger.log("getdefaultbannertype");
            return bannerSequences.get(type);
        }
        return null;
    }

    /**
     * Copies each file listed under the asset folder "pic" into bannerFilePath, overwriting any
     * file with the same name. An error on one file is logged and the loop moves on to the next
     * file.
     */
    private void copyAssets(Context context) {
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            // Only the direct entries of "pic" are listed, and every name is logged before copying
            // starts.
            files = assetManager.list("pic");
            for (String file : files) {
                Logger.log(file);
            }
        } catch (IOException e) {
            Logger.log("Failed to get asset file list.");
            Logger.error(e);
        }
        for (String filename : files) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open("pic/" + filename);
                // create the banner directory and copy the asset into it
                if (!bannerFile.exists()) {
                    // The directory is created inside the loop, so it only appears when there is
                    // at least one asset to copy. mkdirs also creates any missing parent
                    // directories.
                    bannerFile.mkdirs();
                }
                File outFile = new File(bannerFilePath, filename);
                out = new FileOutputStream(outFile);
                // copyFile leaves both streams open; the finally block below is responsible for
                // closing them.
                copyFile(in, out);
            } catch (IOException e) {
                Logger.log("Failed to copy asset file: " + filename);
                Logger.error(e);
            } finally {
                // Each stream is closed in its own try, so a failure closing the input still lets
                // the output be closed.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // NOOP
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // NOOP
                    }
                }
            }
        }
    }

    /**
     * Copies to the end of the input in chunks of up to 1024 bytes, writing only the bytes
     * actually read. For example, a 2500-byte asset is written as 1024, 1024 and then 452 bytes
     * before read returns -1. Neither stream is closed here.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

}
