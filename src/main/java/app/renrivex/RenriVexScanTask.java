/*
 * Scans a list of image records on a background thread, flags blurry photos and groups visually
 * similar ones, then publishes the results into the RenriVexManager singleton and to a
 * ScanListener. For each item it loads a MediaStore micro thumbnail twice: once to build a
 * 64-character average hash from a gamma-adjusted 8x8 copy, and once to score sharpness as the
 * variance of a Laplacian-filtered grayscale image. Items scoring under 400 are collected as
 * blurry and bucketed by year-month. The same list is then consumed by a clustering loop that
 * compares hashes by Hamming distance and filters each group by every member's mean distance to
 * the others. Scratch state lives in fields: sumPixel carries the grayscale total from toGrayscale
 * to computeHash, width and height carry the thumbnail size to applyLaplacian, and totalSize and
 * useSize accumulate byte counts.
 */
package app.renrivex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.syvafen.filecleaner.renrivex.RenriVexManager;
import com.syvafen.filecleaner.renrivex.bean.ExpandGroupItemEntity;
import com.syvafen.filecleaner.renrivex.bean.ImageGroup;
import com.syvafen.filecleaner.renrivex.bean.ImageItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Input is a list of ImageItem, output is the list of similar groups; the Integer progress type is
 * never published, since no publishProgress call is made here.
 */
public class RenriVexScanTask extends AsyncTask<List<ImageItem>,Integer,List<ImageGroup>> {

    /**
     * Holds the application context rather than the caller's context; it stays null if either
     * constructor argument was null, and doInBackground then returns null without scanning.
     */
    private Context mContext;
    private ScanListener scanListener;

    /**
     * 模糊图片的大小
     */
    private long totalSize = 0;

    /*** 需要清理的图片大小 */

    private long useSize = 0;

    /**
     * 图片像素的累加和
     */
    private int sumPixel = 0;

    /**
     * 匹配重复照片
     */
    private RenriVexManager manager = RenriVexManager.getInstance();

    /** 宽、高 */
    private int width;
    /**
     * Set by computeDefinitions for each thumbnail; applyLaplacian uses them as the image size and
     * row stride, so they must match the array passed to it.
     */
    private int height;

    public RenriVexScanTask(Context ctx,ScanListener scanListener) {
        if (ctx !=null && scanListener != null){
            // Both fields are set only when both arguments are non-null, so the task is either
            // fully wired or inert.
            mContext = ctx.getApplicationContext();
            this.scanListener = scanListener;
        }
    }
    /**
     * 计算灰度像素组的方差
     * @return	方差
     */
    private double computeVariance(int[] pixels) {
        // Population variance: the mean over all entries, then the mean squared deviation. Example
        // [0,0,10,10]: avg 5, each squared deviation 25, variance 25. The border entries that
        // applyLaplacian leaves at zero are included in both sums.
        double avg = 0;
        for(int i : pixels) {
            avg += i;
        }
        avg /= pixels.length;
        double var = 0;
        for(int i = 0; i < pixels.length; ++i) {
            var += (pixels[i] - avg) * (pixels[i] - avg);
        }
        var /= pixels.length;
        return var;
    }
    /**
     * 计算图片列表的hash值
     */
    private void computeHashes(Context ctx, List<ImageItem> list) {
        // Loads each item's micro thumbnail by id, shrinks it to about 8x8, stores the hash and
        // marks mostly uniform images with distavg 1. Items with a missing or zero-sized thumbnail
        // keep their previous hash. If it is null, hammingDistance returns 1024 for them.
        // Cancelling breaks out and leaves the remaining items unhashed.
        for(ImageItem item : list) {
            if(isCancelled() || ctx == null) {
                break;
            }
            Bitmap original = MediaStore.Images.Thumbnails.getThumbnail(ctx.getContentResolver(), item.id,
                    MediaStore.Images.Thumbnails.MICRO_KIND, null);
            if(original==null) {
                continue;
            }
            int or_w = original.getWidth();
            int or_h = original.getHeight();

            if(or_w == 0 || or_h == 0) {
                continue;
            }

            // 缩放到8x8
            Matrix matrix = new Matrix();
            // The scale factors map the thumbnail to 8x8: a 96x96 thumbnail gets 8/96 ≈ 0.083 on
            // both axes, and non-square thumbnails are stretched. computeHash rescales to exactly
            // 8x8 anyway.
            matrix.postScale(8 / (float)or_w, 8 / (float)or_h);
            Bitmap sampleImg = Bitmap.createBitmap(original, 0, 0, or_w, or_h, matrix, false);

            if(sampleImg == null) {
                original.recycle();
                continue;
            }

            String hash = computeHash(sampleImg);
            item.setHash(hash);

            // distavg 1 is what the third filter in groupSimilarImages reads to drop mostly
            // uniform images from larger groups.
            if(isMostlyUniform(sampleImg)) {
                item.setDistavg(1);
            }
            // computeHash works on new bitmaps created by adjustGamma and createScaledBitmap, so
            // both bitmaps here can be recycled.
            original.recycle();
            sampleImg.recycle();
        }
    }
    /**
     * 裁剪RGB范围
     * @param  value
     * @return value
     */
    private int clampColor(int value) {
        // Limits a channel to 0..255, e.g. 300 becomes 255 and -20 becomes 0, so a filter result
        // shifted into its channel position cannot spill into neighbouring channel bits.
        if(value > 255) {
            value = 255;
        } else if(value < 0) {
            value = 0;
        }
        return value;
    }
    /**
     * 获取二进制hash
     */
    private String toBinaryHash(int[] pixels, int avg) {
        // One char per pixel in array order: '1' when the gray value is at least avg, '0' below
        // it. With 8x8 input this gives a 64-char row-major bit string that hammingDistance
        // compares.
        char[] hash = new char[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            if(pixels[i] < avg) {
                hash[i] = '0';
            }
            else{
                hash[i] = '1';
            }
        }
        return new String(hash);
    }
    /**
     * 图片进行拉普拉斯变换
     */
    private int[] applyLaplacian(int[] samplePixels) {
        // Four-neighbour Laplacian: 4 times the centre minus the pixels above, below, left and
        // right, clamped to 0..255, with zero corner weights. Example: centre 100 with all four
        // neighbours at 80 gives 80; a flat area gives 0; a dark centre among brighter neighbours
        // goes negative and clamps to 0. The outer one-pixel frame of targetPixels stays 0.
        int[] matrix = new int[] {0, -1, 0, -1, 4, -1, 0, -1, 0};
        int[] targetPixels = new int[height * width];
        int col, colTotal, index;

        int m0 = matrix[0];
        int m1 = matrix[1];
        int m2 = matrix[2];
        int m3 = matrix[3];
        int m4 = matrix[4];
        int m5 = matrix[5];
        int m6 = matrix[6];
        int m7 = matrix[7];
        int m8 = matrix[8];

        for(int i = 1; i < height - 1; ++i) {
            index = i * width;
            for(int j = 1; j < width - 1; ++j) {
                // Input values are grayscale in the low 8 bits, read with the row stride width;
                // the top-left weight m0 is 0, so this corner term adds nothing.
                col = (samplePixels[index - width + j - 1] >> 16) & 0xFF;
                colTotal = m0 * col
                        + m1 * (samplePixels[index - width + j] & 0xFF)
                        + (samplePixels[index - width + j + 1] & 0xFF) * m2
                        + (samplePixels[index + j - 1] & 0xFF) * m3
                        + (samplePixels[index + j] & 0xFF) * m4
                        + (samplePixels[index + j + 1] & 0xFF) * m5
                        + (samplePixels[index + width + j - 1] & 0xFF) * m6
                        + (samplePixels[index + width + j] & 0xFF) * m7
                        + (samplePixels[index+width+j+1] & 0xFF) * m8;
                // Same clamp as clampColor, done inline; negative responses from dark centres
                // become 0.
                colTotal = (colTotal > 255) ? 255 : ((colTotal < 0) ? 0 : colTotal);
                targetPixels[index + j] = colTotal;
            }
        }
        return targetPixels;
    }
    /**
     * 计算清晰度
     */
    private void computeDefinitions(Context ctx, List<ImageItem> list) {
        // Sets each item's definition. A missing or zero-sized thumbnail gets Double.MAX_VALUE, so
        // it never counts as blurry (< 400) and ranks as sharpest in the best-shot pick.
        // Cancelling breaks out and leaves the remaining items with their previous definition.
        for(ImageItem item : list) {
            if(isCancelled() || ctx == null) {
                break;		//取消task的时候需要此处break掉
            }
            Bitmap original = MediaStore.Images.Thumbnails.getThumbnail(ctx.getContentResolver(), item.id,
                    MediaStore.Images.Thumbnails.MICRO_KIND, null);
            if(  original ==null){
                item.setDefinition(Double.MAX_VALUE);
                continue;
            }
            // These must be assigned before computeDefinition, because applyLaplacian reads these
            // fields rather than the bitmap's own size.
            height = original.getHeight();
            width = original.getWidth();
            if(height == 0 || width == 0) {
                item.setDefinition(Double.MAX_VALUE);
                continue;
            } else {
                double definition = computeDefinition(original);
                item.setDefinition(definition);
            }
            original.recycle();
        }
    }
    /**
     * 将图片转为灰度数组（顺便计算灰度像素累加和）
     * @param bmp	位图
     * @return	灰度数组
     */
    private int[] toGrayscale(Bitmap bmp) {
        // Reset first so sumPixel reflects only this bitmap, even when null is returned. Gray =
        // (30R + 59G + 11B) / 100 in integer math, e.g. pure red 255 gives 7650 / 100 = 76. The
        // loops run column by column but write index j*w+i, so the array is row-major.
        this.sumPixel = 0;
        if(bmp == null) {
            return null;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        if(w == 0 || h == 0) {
            return null;
        }
        int[] pixels = new int[w * h];
        int[] graypixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        for(int i = 0; i < w; ++i) {
            for(int j = 0; j < h; ++j) {
                int gray = (((pixels[j * w + i] >> 16) & 0xFF) * 30
                        + ((pixels[j * w + i] >> 8) & 0xFF) * 59
                        + (pixels[j * w + i] & 0xFF) * 11) /100;
                this.sumPixel += gray;
                graypixels[j * w + i] = gray;
            }
        }
        return graypixels;
    }

    /**
     * 分组
     * @param ctx	上下文
     */
    public List<ImageGroup> groupSimilarImages(Context ctx, List<ImageItem> imageList) {
        // Hashing and sharpness run first because the blurry pass and the clustering read hash and
        // definition from the items. Returns null only when ctx or manager is null. The clustering
        // loop removes items from imageList until it is empty, so the caller's list is consumed
        // unless the task is cancelled.
        if (ctx == null || manager == null)
            return null;

        // 计算Hash
        computeHashes(ctx, imageList);
        // 计算清晰度
        computeDefinitions(ctx, imageList);

        //当前清除记录维护
        manager.getBestImages().clear();
        manager.getOtherImages().clear();

        //记录模糊图片列表
        List<ExpandGroupItemEntity> expandGroupItemEntityList=new ArrayList<>();
        //记录相似图片列表
        List<ImageGroup> similargroupList=new ArrayList<>();

        // Blurry items are collected in input order while totalSize adds their size.
        ArrayList<ImageItem> garbagePics = new ArrayList<>();
        for (int i = 0;i < imageList.size();i++) {
            //如果任务取消 则停止
            if(isCancelled() || mContext == null)
                break;

            // The cutoff is 400 on Laplacian variance: definition 350 counts as blurry and 400
            // does not. Items set to MAX_VALUE never qualify.
            if(imageList.get(i).getDefinition()<400){
                totalSize += imageList.get(i).size;
                garbagePics.add(imageList.get(i));

                // addTime is taken as milliseconds since the epoch and formatted as yyyy-MM in the
                // device's default time zone, so photos from the same month share a key.
                Date date = new Date(imageList.get(i).addTime);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                String groupTime=sdf.format(date);

                ExpandGroupItemEntity groupItem = new ExpandGroupItemEntity();
                groupItem.setGroupTime(groupTime);
                // The probe entity carries only the month. contains and indexOf rely on
                // ExpandGroupItemEntity.equals to match it to an existing bucket. An unmatched
                // month appends a new bucket holding this item, so buckets keep first-seen order.
                if(!expandGroupItemEntityList.contains(groupItem)){
                    ArrayList<ImageItem> sgroupList = new ArrayList<>();
                    sgroupList.add(imageList.get(i));
                    groupItem.setChildList(sgroupList);

                    expandGroupItemEntityList.add(groupItem);
                }else {
                    int currentIndex=expandGroupItemEntityList.indexOf(groupItem);
                    expandGroupItemEntityList.get(currentIndex).getChildList().add(imageList.get(i));
                }
            }
        }
        // Blurry results are published before clustering, so they are set even if the similarity
        // loop is cancelled.
        manager.setBlurryImages(garbagePics);
        manager.setBlurrySize(totalSize);
        manager.setBlurryGroups(expandGroupItemEntityList);

        // 匹配相似度

        int index = 0;

        // Thresholds are counts of differing hash bits out of 64. MAX_VALUE (10) admits neighbours
        // of the seed and limits the seed's own mean in the last filter. MAX_VALUE2 (9) is the
        // first filter's cutoff and the second pass's admission limit.
        final int MAX_VALUE = 10;
        final int MAX_VALUE2 = 9;

        // Each round seeds a group with imageList[0], since index is never changed, and removes
        // the seed for good. Every item put back in a round was taken out in that round, so the
        // list shrinks by at least one per round and the loop ends.
        while (imageList.size() != 0 && !isCancelled()) {
            int count=0;

            // 循环相似图片分组
            ImageItem current = imageList.get(index);
            List<ImageItem> group = new ArrayList<>();
            group.add(current);
            // Pulls every other item within 9 bits of the seed out of imageList; j-- revisits the
            // slot the next item slid into after a removal.
            for (int j = 0;j < imageList.size();j++) {
                if(j==index){
                    continue;
                }
                //循环第一张图片（依次与其后图片比较）
                ImageItem target = imageList.get(j);
                int temp1=hammingDistance(current.getHash(),target.getHash());
                if (temp1  < MAX_VALUE) {
                    System.out.println(temp1);
                    group.add(target);
                    imageList.remove(target);
                    j--;
                }
            }
            // The seed leaves imageList here and is never added back, even if a later filter drops
            // it.
            imageList.remove(current);

            ImageGroup imageGroup = new ImageGroup();
            ImageItem temp1 = new ImageItem();
            ImageItem temp2 = new ImageItem();

            //进行第一次筛选  筛掉只差一点点或者前两张差距较大的。

            count=group.size();
            int[] sum=new int[count];
            int ssum=0;
            int current_temp=0;

            // Sets X on each member to its mean Hamming distance to all other members. Row i adds
            // its distances to later members into ssum, and sum[j] collects distances from earlier
            // rows, which becomes the next row's starting ssum. Example d01=4, d02=6, d12=8: X0 =
            // 10/2 = 5, X1 = (4+8)/2 = 6, and the last member gets sum[2]/2 = 14/2 = 7. A
            // one-member group skips the loop and keeps its old X.
            for(int i=0;i<count-1;i++)//计算各图片平均距离
            {
                temp1 = group.get(i);
                for(int j=i+1;j<count;j++)
                {
                    temp2=group.get(j);
                    current_temp=hammingDistance(temp1.getHash(), temp2.getHash());
                    ssum+=current_temp;
                    sum[j] += current_temp;
                }
                temp1.setX(ssum/(double)(count-1));

                ssum = sum[i+1];

                if (i + 2 == count)
                    group.get(i + 1).setX(ssum/(double)(count-1));
            }

            // With two members, the second item's X equals its distance to the seed; above
            // MAX_VALUE2 it goes back to imageList for later rounds.
            if(group.size() == 2) //只有两张重复图片，去除第二张因为第一张匹配度高（相似度要求更严格）
            {
                if (group.get(1).getX() > MAX_VALUE2) {
                    imageList.add(group.get(1));
                    group.remove(1);
                }
            }
            else if(group.size() == 1|| group.size() == 2);//不需筛选
            else {
                // removeCount maps original positions to current ones after removals, e.g. once
                // position 2 is removed, original 3 sits at 2. The seed at position 0 is never
                // removed here; other members whose mean exceeds 9 go back to imageList.
                int removeCount = 0;
                for (int i = 0; i < count; i++) {
                    if (group.get(i - removeCount).getX() > MAX_VALUE2 && i != 0) {
                        imageList.add(group.get(i - removeCount));
                        group.remove(i - removeCount);
                        ++removeCount;
                    }
                }
            }

            // Grows the group: each member, including ones appended during this loop since
            // group.size() is re-read, pulls in remaining items within 8 bits (< 9). Items just
            // returned by the first filter can re-enter if close to any member.
            for(int i=0;i<group.size();i++)//对分好的两组图片再次分组
            {
                current = group.get(i);
                for (int j = 0; j < imageList.size(); j++) {
                    ImageItem target = imageList.get(j);
                    int count1 = hammingDistance(current.getHash(), target.getHash());
                    // 相似照片放一组
                    if (count1 < MAX_VALUE2) {
                        group.add(target);
                        imageList.remove(target);
                        j--;
                    }
                }
            }

            //对二次筛选后的分组进行第三次筛选  筛除只差一点或分散较远的数据

            count=group.size();
            sum=new int[count];  //记录分散度
            ssum=0;
            current_temp=0;
            for(int i=0;i<count-1;i++)//计算各图片平均距离
            {
                temp1 = group.get(i);
                for(int j=i+1;j<count;j++)
                {
                    temp2=group.get(j);
                    current_temp=hammingDistance(temp1.getHash(), temp2.getHash());
                    ssum+=current_temp;
                    sum[j] += current_temp;
                }
                temp1.setX(ssum/(double)(count-1));

                ssum = sum[i+1];

                if (i + 2 == count)
                    group.get(i + 1).setX(ssum/(double)(count-1));
            }

            // Two members face a stricter bar here: the second item goes back if it is more than 8
            // bits from the seed.
            if(group.size() == 2) //只有两张重复图片，去除第二张因为第一张匹配度高（相似度要求更严格）
            {
                if (group.get(1).getX() > 8) {
                    imageList.add(group.get(1));
                    group.remove(1);
                }
            }
            else if(group.size() == 1|| group.size() == 2);//不需筛选
            else {
                // A member is removed when its mean exceeds 9.5 or it was marked mostly uniform
                // (distavg 1). Non-seed members go back to imageList. The seed is removed only if
                // its mean exceeds 10, and is then dropped from the scan entirely; otherwise
                // continue keeps it.
                int removeCount = 0;
                for (int i = 0; i < count; i++) {
                    if (group.get(i - removeCount).getX() > MAX_VALUE2+0.5 || group.get(i - removeCount).getDistavg() == 1) {

                        if(i != 0){
                            imageList.add(group.get(i - removeCount));
                        }else {
                            if(!(group.get(i - removeCount).getX() > MAX_VALUE))
                                continue;
                        }

                        group.remove(i - removeCount);
                        ++removeCount;
                    }
                }
            }

            // 分组超过1张图才加入列表
            if (group.size() >= 2) {
                //计算最佳照片
                computeDefinitions(ctx,group);
                // Definitions are recomputed for the group first, which also resets width and
                // height. minDefinition actually tracks the largest definition seen so far, and
                // track ends at the last index matching that running maximum. Example: definitions
                // 50, 80, 80, 30 give track 2. The highest Laplacian variance, the most edge
                // detail, becomes the best shot.
                double minDefinition = group.get(0).getDefinition();
                int track = 0;
                for(int i = 0; i < group.size(); i++) {

                    //筛选出最清楚的
                    if(!(group.get(i).getDefinition() < minDefinition)){
                        minDefinition = group.get(i).getDefinition();
                    }

                    if(!(group.get(i).getDefinition() < minDefinition)){
                        track = i;
                    }
                    // useSize adds every member, best included, and grows across groups, so
                    // setSimilarSize always gets the running total.
                    useSize += group.get(i).size;
                }

                manager.setSimilarSize(useSize);

                //设置默认不选 展示最佳
                group.get(track).setSelect(false);
                // The best shot starts unselected and flagged best; the other members keep their
                // existing select state.
                group.get(track).setBest(true);

                imageGroup.setImages(group);
                //添加记录到相似列表
                manager.getBestImages().add(group.get(track));
                // otherImages gets every member, then the best is removed by equals. currentGroup
                // is replaced on each accepted group, so after the loop it holds the last one.
                manager.getOtherImages().addAll(group);
                manager.getOtherImages().remove(group.get(track));
                manager.getCurrentGroup().clear();
                manager.getCurrentGroup().addAll(group);
                //添加记录到图片分组
                similargroupList.add(imageGroup);
            }
        }
        // 当前分组完成
        manager.finishGrouping();
        // deleteImages receives every non-best member from all groups; bestImages and otherImages
        // were cleared at the start of this call, but deleteImages is only appended to.
        manager.getDeleteImages().addAll(manager.getOtherImages());
        manager.setSimilarGroups(similargroupList);
        return similargroupList;
    }

    /**
     * gamma值矫正
     */
    public Bitmap adjustGamma(Bitmap normalBmp){
        // Returns a new opaque RGB_565 bitmap of normalBmp's pixels with each channel
        // gamma-corrected; normalBmp itself is only read.
        blendMultiply(normalBmp);
        final float GAMMA =0.5f;
        int W=normalBmp.getWidth();
        int H=normalBmp.getHeight();
        int size=W*H;
        int int_pixels[]=new int[size];
        normalBmp.getPixels(int_pixels, 0, W, 0, 0, W, H);
        int int_adjustimage[]=new int[size];
        int adjustgamma;
        int temp;
        int gammalut[]=new int[256];
        float f;
        // The table maps v to 255·sqrt(v/255), truncated, which brightens mid-tones: 0→0, 64→127,
        // 255→255.
        for(int i=0;i<256;i++) //预先存好的加快运算
        {
            f=(float)(i/255.0);
            f=(float) Math.pow(f, GAMMA);
            adjustgamma=(int)(f*255.0);
            gammalut[i]=adjustgamma;
        }
        int pixel;
        for(int i=0;i<H;i++)
            for(int j=0;j<W;j++)
            {
                pixel=int_pixels[i*W+j];
                temp=gammalut[(pixel>>16)&0xFF];
                // Alpha is forced to 0xFF and each channel goes through the table, so every output
                // pixel is opaque.
                int_adjustimage[i*W+j]=0xFF000000|(clampColor(temp)<<16);
                temp=gammalut[(pixel>>8)&0xFF];
                int_adjustimage[i*W+j]|=(clampColor(temp)<<8);
                temp=gammalut[pixel&0xFF];
                int_adjustimage[i*W+j]|=(clampColor(temp));
            }
        normalBmp= Bitmap.createBitmap(int_adjustimage, W, H, Bitmap.Config.RGB_565);
        return normalBmp;
    }


    /**
     * 生成图片Hash值
     */
    public String computeHash(Bitmap bmp){
        // Average hash: gamma-correct, shrink to exactly 8x8 without filtering, convert to gray,
        // then threshold each pixel against the integer mean. For example, a sumPixel of 6400 over
        // 64 pixels gives avg 100. sumPixel must be read right after toGrayscale, which sets it.
        bmp = adjustGamma(bmp);

        bmp =  Bitmap.createScaledBitmap(bmp,8,8,false);

        int[] graypixels = toGrayscale(bmp);
        int avg = sumPixel/graypixels.length;
        return toBinaryHash(graypixels, avg);
    }
    /**
     * 计算图片清晰度
     * @return 清晰度
     */
    public double computeDefinition(Bitmap bmp){
        // Sharpness score, the variance of the grayscale Laplacian, or MAX_VALUE for a null or
        // empty bitmap. The width and height fields must equal bmp's size, as computeDefinitions
        // arranges; otherwise applyLaplacian indexes with the wrong stride.
        if(bmp==null)
            return Double.MAX_VALUE;
        int[] graypixels = toGrayscale(bmp);
        if(graypixels==null)
            return Double.MAX_VALUE;
        graypixels = applyLaplacian(graypixels);
        return computeVariance(graypixels);
    }
    /**
     * 计算汉明距离
     * @return 汉明距离
     */
    public int hammingDistance(String first, String second) {
        // Counts differing characters over the shorter length, so 64-char hashes give 0..64. A
        // null hash returns 1024, which is above every grouping threshold.
        if(first==null||second==null)
            return 1024;
        int distance = 0;
        int m=0,n=0;
        m=first.length();
        n=second.length();
        for (int i = 0; i < m && i < n; i++) {
            if (first.charAt(i) != second.charAt(i)) {
                distance++;
            }
        }
        return distance;
    }


    /**
     * 检测图片是否大部分为纯色
     * @param  bmp 位图
     * @return 是纯色图片
     */
    public boolean isMostlyUniform(Bitmap bmp) {
        // Walks column by column and counts pixels equal to the one visited just before, carrying
        // across column ends. color starts at 0, so a first pixel of value 0 also counts. A rate
        // of at least 0.07 returns true, which for an 8x8 sample means 5 or more matches out of 64
        // (4/64 = 0.0625, 5/64 ≈ 0.078).
        if(bmp == null) {
            return false;
        }
        int count = 0;
        int rowCount = bmp.getHeight();
        int colCount = bmp.getWidth();
        int color = 0;
        int color_temp=0;
        for(int i = 0; i < colCount; i++) {
            for(int j = 0; j < rowCount; j++) {
                color_temp=bmp.getPixel(i, j);
                if(color==color_temp) {
                    count++;
                }
                color=color_temp;
            }
        }
        float rate = 0;
        rate = (float)count / (rowCount * colCount);
        final float RATE = 0.07f;
        if(rate >= RATE) {
            return true;
        } else {
            return false;
        }
    }
    /**
     *  图像锐化算法
     */
    public Bitmap sharpen(Bitmap bitmap) {
        // Per channel, adds the four-neighbour Laplacian response to the pixel's own value and
        // clamps, e.g. red 100 with four neighbours at 80 becomes 100 + 80 = 180. The one-pixel
        // border stays 0 in the new RGB_565 bitmap.
        int[] matrix = new int[] {0, -1, 0, -1, 4, -1, 0, -1, 0};
        int W=bitmap.getWidth();
        int H=bitmap.getHeight();
        int size=W*H;
        int int_pixels[]=new int[size];
        int int_sharpenimage[]=new int[size];
        bitmap.getPixels(int_pixels, 0, W, 0, 0, W, H);
        int m[]=matrix;
        int fir,i,j,pixel,temp,index;
        // Kernel entries are copied into locals; the corner weights m4, m6, m14 and m16 are 0.
        int m4=m[0],m5=m[1],m6=m[2],m9=m[3],m10=m[4],m11=m[5],m14=m[6],m15=m[7],m16=m[8];
        for(i=1;i<H-1;i++) // 几乎所有的计算都在这里
        {
            fir=i*W;
            for(j=1;j<W-1;j++)
            {
                index=fir+j;
                pixel=int_pixels[index];
                temp = (pixel>>8)&0xFF;
                int red=(pixel>>16)&0xFF;
                int blue=pixel&0xFF;
                int sprade = m4*(int_pixels[index-W-1]>>16&0xFF)
                        +(m5*(int_pixels[index-W]>>16&0xFF))
                        +(m6*(int_pixels[index-W+1]>>16&0xFF))
                        +(m9*(int_pixels[index-1]>>16&0xFF))
                        +(m10*(int_pixels[index]>>16&0xFF))
                        +(m11*(int_pixels[index+1]>>16&0xFF))
                        +(m14*(int_pixels[index+W-1]>>16&0xFF))
                        +(m15*(int_pixels[index+W]>>16&0xFF))
                        +(m16*(int_pixels[index+W+1]>>16&0xFF));
                int_sharpenimage[index]=0xFF000000|(clampColor(red+sprade)<<16);
                sprade = m4*(int_pixels[index-W-1]>>8&0xFF)
                        +(m5*(int_pixels[index-W]>>8&0xFF))
                        +(m6*(int_pixels[index-W+1]>>8&0xFF))
                        +(m9*(int_pixels[index-1]>>8&0xFF))
                        +(m10*(int_pixels[index]>>8&0xFF))
                        +(m11*(int_pixels[index+1]>>8&0xFF))
                        +(m14*(int_pixels[index+W-1]>>8&0xFF))
                        +(m15*(int_pixels[index+W]>>8&0xFF))
                        +(m16*(int_pixels[index+W+1]>>8&0xFF));
                int_sharpenimage[index]|=(clampColor(temp+sprade)<<8);
                sprade = m4*(int_pixels[index-W-1]&0xFF)+(m5*(int_pixels[index-W]&0xFF))
                        +(m6*(int_pixels[index-W+1]&0xFF))
                        +(m9*(int_pixels[index-1]&0xFF))
                        +(m10*(int_pixels[index]&0xFF))
                        +(m11*(int_pixels[index+1]&0xFF))
                        +(m14*(int_pixels[index+W-1]&0xFF))
                        +(m15*(int_pixels[index+W]&0xFF))
                        +(m16*(int_pixels[index+W+1]&0xFF));
                int_sharpenimage[index]|=clampColor(blue+sprade);
            }
        }
        bitmap = Bitmap.createBitmap(int_sharpenimage, W, H, Bitmap.Config.RGB_565);
        return bitmap;
    }
    /**
     * 正片叠底 SharpenFuzzy图 叠加模糊图
     * 1. 配置锐化图 和模糊图的相关配置 设置化
     * 2. ：计算，（前景*背景）/ 255，再叠加原图
     */
    public Bitmap blendMultiply(Bitmap originBmp) {
        // Multiplies the sharpened and blurred images channel by channel (product / 255), adds the
        // original and clamps. Example: 200 × 128 / 255 = 100, plus an original 120 gives 220. All
        // three pixel arrays use originBmp's size, which sharpen and boxBlur also return.
        Bitmap sharpenBmp = sharpen(originBmp);
        Bitmap fuzzyBmp = boxBlur(originBmp);

        int width = originBmp.getWidth( );
        int height = originBmp.getHeight( );
        int[] pixels_origin_bmp = new int[width * height];
        originBmp.getPixels(pixels_origin_bmp, 0, width, 0, 0,
                width, height);

        int[] pixels_sharpen = new int[width * height];
        sharpenBmp.getPixels(pixels_sharpen, 0, width, 0, 0,
                width, height);

        int[] pixels_fuzzy = new int[width * height];
        fuzzyBmp.getPixels(pixels_fuzzy, 0, width, 0, 0,
                width, height);

        int[] resultsPixels = new int[width * height];

        for (int i = 0; i <height ; i++) {
            for (int j = 0; j< width ; j++) {
                int index = i * width + j;
                int currentSharpenColor = pixels_sharpen[index];
                int currentFuzzyColor = pixels_fuzzy[index];
                int currentOriginColor = pixels_origin_bmp[index];

                // r
                int redS = (currentSharpenColor >> 16) & 0xFF;
                int redC = (currentFuzzyColor >> 16) & 0xFF;
                int resultR = redS * redC / 255;

                // G
                int GreenS = (currentSharpenColor >> 8) & 0xFF;
                int GreenC = (currentFuzzyColor >> 8) & 0xFF;
                int resultG = GreenS * GreenC / 255;

                // B
                int BlueS = currentSharpenColor & 0xFF;
                int BlueC = currentFuzzyColor & 0xFF;
                int resultB = BlueS * BlueC / 255;


                resultR = resultR + ((currentOriginColor >> 16) & 0xFF);
                resultG = resultG + ((currentOriginColor >> 8) & 0xFF);
                resultB = resultB + (currentOriginColor & 0xFF);

                int resultColor = 0xFF000000;
                resultColor |= (clampColor(resultR) << 16);
                resultColor |= (clampColor(resultG) << 8);
                resultColor |= (clampColor(resultB));

                // 结果图片 赋值
                resultsPixels[index] = resultColor;
            }
        }
        return Bitmap.createBitmap(resultsPixels, width, height,
                Bitmap.Config.RGB_565);
    }


    /**
     * 模糊后的图片
     * 进行均质化操作
     */
    public Bitmap boxBlur(Bitmap bitmap) {
        // Only the Sobel bitmap's size is used. The pixels averaged come from bitmap.
        Bitmap sobelBmp = sobelEdges(bitmap);

        // Each output pixel averages a 5x5 window. Coordinates outside the image are clamped to
        // the nearest edge, so the window always holds 25 samples; at the top-left corner, row 0
        // and column 0 are each counted three times.
        int width_fuzzy = sobelBmp.getWidth();
        int height_fuzzy = sobelBmp.getHeight();
        int[] pixels_fuzzy = new int[width_fuzzy * height_fuzzy];
        int[] new_fuzzy = new int[width_fuzzy * height_fuzzy];
        bitmap.getPixels(pixels_fuzzy, 0, width_fuzzy, 0, 0, width_fuzzy, height_fuzzy);

        int offsetIndex = 0;
        for (int i = 0; i < height_fuzzy; i++) {
            for (int j = 0; j < width_fuzzy; j++) {
                int sumR = 0, sumG = 0, sumB = 0;
                for (int row = -2; row <= 2; row++) {
                    int currentR = i + row;
                    if (currentR < 0)
                        currentR = 0;
                    else if (currentR >= height_fuzzy) {
                        currentR = height_fuzzy - 1;
                    }
                    for (int col = -2; col <= 2; col++) {
                        int currentC = j + col;
                        if (currentC < 0)
                            currentC = 0;
                        else if (currentC >= width_fuzzy)
                            currentC = width_fuzzy - 1;
                        offsetIndex = currentR * width_fuzzy + currentC;

                        sumR += (pixels_fuzzy[offsetIndex] >> 16) & 0xFF;
                        sumG += (pixels_fuzzy[offsetIndex] >> 16) & 0xFF;
                        sumB += (pixels_fuzzy[offsetIndex] >> 16) & 0xFF;
                    }
                }

                // 平均值
                int average = 5 * 5;
                sumR = sumR / average;
                sumG = sumG / average;
                sumB = sumB / average;

                int color = 0xFF000000;

                color |= (clampColor(sumR) << 16);
                color |= (clampColor(sumG) << 8);
                color |= (clampColor(sumB));

                int currentIndex = i * width_fuzzy + j;

                new_fuzzy[currentIndex] = color;
            }
        }
        return Bitmap.createBitmap(new_fuzzy, width_fuzzy, height_fuzzy,
                Bitmap.Config.RGB_565);
    }

    /**
     * Sobel边缘检测
     */
    public Bitmap sobelEdges(Bitmap bitmap) {
        // For each channel, applies two 3x3 gradient kernels, oldx weighting the top row -1,-2,-1
        // and bottom row 1,2,1, and oldy weighting the left and right columns the same way. It
        // clamps sqrt(gx²+gy²) to 255. Example: left column 0 and right column 255 give an oldy
        // response of 255+510+255 = 1020, hence 255. Border pixels stay 0.
        int oldx[] = new int[]{-1, -2, -1, 0, 0, 0, 1, 2, 1};
        int oldy[] = new int[]{-1, 0, 1, -2, 0, 2, -1, 0, 1};

        int W = bitmap.getWidth();
        int H = bitmap.getHeight();
        int size = W * H;
        int[] int_pixels = new int[size];
        int[] int_sobelimage = new int[size];
        bitmap.getPixels(int_pixels, 0, W, 0, 0, W, H);

        int fir = 0, i = 0, j, pixel, index;

        int m0y = oldy[0], m1y = oldy[1], m2y = oldy[2],
                m3y = oldy[3], m4y = oldy[4], m5y = oldy[5],
                m6y = oldy[6], m7y = oldy[7], m8y = oldy[8];
        int m0x = oldx[0], m1x = oldx[1], m2x = oldx[2],
                m3x = oldx[3], m4x = oldx[4], m5x = oldx[5],
                m6x = oldx[6], m7x = oldx[7], m8x = oldx[8];

        for (i = 1; i < H - 1; i++) // 几乎所有的计算都在这里
        {
            fir = i * W;
            for (j = 1; j < W - 1; j++) {
                index = fir + j;
                pixel = int_pixels[index - W - 1];
                int m0 = (pixel >> 16) & 0xFF;
                pixel = int_pixels[index - W];
                int m1 = (pixel >> 16) & 0xFF;
                pixel = int_pixels[index - W + 1];
                int m2 = (pixel >> 16) & 0xFF;
                pixel = int_pixels[index - 1];
                int m3 = (pixel >> 16) & 0xFF;
                pixel = int_pixels[index];
                int m4 = (pixel >> 16) & 0xFF;
                pixel = int_pixels[index + 1];
                int m5 = (pixel >> 16) & 0xFF;
                pixel = int_pixels[index + W - 1];
                int m6 = (pixel >> 16) & 0xFF;
                pixel = int_pixels[index + W];
                int m7 = (pixel >> 16) & 0xFF;
                pixel = int_pixels[index + W + 1];
                int m8 = (pixel >> 16) & 0xFF;

                int sprade1 = m0y * m0 + (m1y * m1) + (m2y * m2) + (m3y * m3) + (m4y * m4) + (m5y * m5) + (m6y * m6) + (m7y * m7) + (m8y * m8);
                int sprade2 = m0x * m0 + (m1x * m1) + (m2x * m2) + (m3x * m3) + (m4x * m4) + (m5x * m5) + (m6x * m6) + (m7x * m7) + (m8x * m8);
                int color1 =  (int)Math.sqrt(sprade2 * sprade2 + sprade1 * sprade1);

                pixel = int_pixels[index - W - 1];
                m0 = (pixel >> 8) & 0xFF;
                pixel = int_pixels[index - W];
                m1 = (pixel >> 8) & 0xFF;
                pixel = int_pixels[index - W + 1];
                m2 = (pixel >> 8) & 0xFF;
                pixel = int_pixels[index - 1];
                m3 = (pixel >> 8) & 0xFF;
                pixel = int_pixels[index];
                m4 = (pixel >> 8) & 0xFF;
                pixel = int_pixels[index + 1];
                m5 = (pixel >> 8) & 0xFF;
                pixel = int_pixels[index + W - 1];
                m6 = (pixel >> 8) & 0xFF;
                pixel = int_pixels[index + W];
                m7 = (pixel >> 8) & 0xFF;
                pixel = int_pixels[index + W + 1];
                m8 = (pixel >> 8) & 0xFF;

                int sprade3 = m0y * m0 + (m1y * m1) + (m2y * m2) + (m3y * m3) + (m4y * m4) + (m5y * m5) + (m6y * m6) + (m7y * m7) + (m8y * m8);
                int sprade5 = m0x * m0 + (m1x * m1) + (m2x * m2) + (m3x * m3) + (m4x * m4) + (m5x * m5) + (m6x * m6) + (m7x * m7) + (m8x * m8);

                int color2 = (int)Math.sqrt((sprade5 * sprade5) + (sprade3 * sprade3));

                pixel = int_pixels[index - W - 1];
                m0 = pixel & 0xFF;
                pixel = int_pixels[index - W];
                m1 = pixel & 0xFF;
                pixel = int_pixels[index - W + 1];
                m2 = pixel & 0xFF;
                pixel = int_pixels[index - 1];
                m3 = pixel & 0xFF;
                pixel = int_pixels[index];
                m4 = pixel & 0xFF;
                pixel = int_pixels[index + 1];
                m5 = pixel & 0xFF;
                pixel = int_pixels[index + W - 1];
                m6 = pixel & 0xFF;
                pixel = int_pixels[index + W];
                m7 = pixel & 0xFF;
                pixel = int_pixels[index + W + 1];
                m8 = pixel & 0xFF;


                int sprade4 = m0y * m0 + (m1y * m1) + (m2y * m2) + (m3y * m3) + (m4y * m4) + (m5y * m5) + (m6y * m6) + (m7y * m7) + (m8y * m8);
                int sprade6 = m0x * m0 + (m1x * m1) + (m2x * m2) + (m3x * m3) + (m4x * m4) + (m5x * m5) + (m6x * m6) + (m7x * m7) + (m8x * m8);
                int color3 = (int)Math.sqrt((sprade6 * sprade6) + (sprade4 * sprade4));

                int_sobelimage[index] = 0xFF000000;
                int_sobelimage[index] |= clampColor(color1) << 16;
                int_sobelimage[index] |= clampColor(color2) << 8;
                int_sobelimage[index] |= clampColor(color3);
            }
        }

        bitmap = Bitmap.createBitmap(int_sobelimage, W, H, Bitmap.Config.RGB_565);
        return bitmap;
    }


    /**
     * Runs on the AsyncTask worker thread, so onStart is called off the main thread. Only
     * params[0] is used. Without a listener it returns null without calling onStart or scanning.
     */
    @Override
    protected List<ImageGroup> doInBackground(List<ImageItem>... params) {
        if (scanListener != null ) {
            scanListener.onStart();
            if (mContext != null) {
                List<ImageGroup> list = groupSimilarImages(mContext, params[0]);
                return list;
            }
        }
        return null;
    }

    /**
     * Runs on the main thread and passes the result, which may be null, to the listener; AsyncTask
     * skips this method when the task was cancelled.
     */
    @Override
    protected void onPostExecute(List<ImageGroup> result) {
        super.onPostExecute(result);
        if (scanListener != null ) {
            scanListener.onScanFinished(result);
        }
    }
}
