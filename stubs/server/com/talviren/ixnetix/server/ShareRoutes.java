/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): sharing.
 * Points for a share, a store's poster data, and the mini-program code of a goods, post or store page
 * (drawn here as a QR code of the page's path, as a PNG data URI).
 */
package com.talviren.ixnetix.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talviren.ixnetix.server.State.User;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.talviren.ixnetix.server.Api.fail;
import static com.talviren.ixnetix.server.Api.ok;

final class ShareRoutes {
    static final int SHARE_POINTS = 5;

    private ShareRoutes() {
    }

    static void install(BackendServer s) {
        s.route("POST", "/wallet/score/shareHtml", ShareRoutes::shareHtml);
        s.route("POST", "/goods/goods/getShareData", ShareRoutes::shareData);
        s.route("POST", "/user/system/getQRCode", ShareRoutes::qrCode);
    }

    private static Api.Reply shareHtml(Req r) {
        User u = r.user();
        u.point += SHARE_POINTS;
        return ok(null, "分享成功，获得" + SHARE_POINTS + "积分");
    }

    /**
     * A store's poster: how many goods it has (not deleted) and the latest six of them (GoodsDto),
     * with the platform's poster picture and its rules picture (plain placeholders, made once).
     */
    private static Api.Reply shareData(Req r) {
        int shopId = r.integer("shopId", 0);
        if (!r.state.users.containsKey(shopId)) {
            throw fail("店铺不存在", "no such shop: " + shopId);
        }
        Map<String, Object> share = new HashMap<>();
        List<MallState.Goods> goods = new ArrayList<>();
        for (MallState.Goods g : r.state.mall.goods.values()) {
            if (g.userId == shopId && g.status != 5) {
                goods.add(g);
            }
        }
        goods.sort((x, y) -> Long.compare(y.addedAt, x.addedAt));
        List<Object> latest = new ArrayList<>();
        for (MallState.Goods g : goods.subList(0, Math.min(6, goods.size()))) {
            latest.add(MallViews.goods(r.state, r.base, g, null, false));
        }
        share.put("goodsCount", goods.size());
        share.put("goodsList", latest);
        share.put("imgUrl", picture(r, "img/share-poster.png", 0xC0392B));
        share.put("rule", picture(r, "img/share-rule.png", 0x2E86C1));
        return ok(share, "获取成功");
    }

    /** The URL of a served one-colour picture, made on first use. */
    private static String picture(Req r, String name, int rgb) {
        r.state.blobs.computeIfAbsent(name, k -> {
            BufferedImage img = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 60; x++) {
                for (int y = 0; y < 60; y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            return new State.Blob("image/png", png(img));
        });
        return r.base + "/files/" + name;
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Types as the poster asks: 1 goods, 2 rush goods, 3 post, 4 store. */
    private static Api.Reply qrCode(Req r) {
        int id = r.integer("id", 0);
        String page;
        switch (r.integer("type", 0)) {
            case 1: page = "page/market/pages/goods_details/goods_details?goodsId="; break;
            case 2: page = "page/market/pages/For_the_details/For_the_details?goodsId="; break;
            case 3: page = "page/index/pages/details_columns/details_columns?forumId="; break;
            case 4: page = "page/market/pages/store/store?userId="; break;
            default: throw fail("二维码类型错误", "bad type: " + r.str("type"));
        }
        try {
            BitMatrix m = new QRCodeWriter().encode(page + id, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) {
                    img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            return ok("data:image/png;base64," + Base64.getEncoder().encodeToString(png(img)), "获取成功");
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
    }
}
