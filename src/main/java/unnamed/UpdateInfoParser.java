/*
 * Parses an update-description XML stream into an UpdateInfo. It walks the pull-parser events and
 * copies the text of the apk, version, info and important elements; other tags are ignored.
 */
package unnamed;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 版本更新信息文件解析
 *
 */
public class UpdateInfoParser {
    public static UpdateInfo parse(InputStream inputStream) {
        try {
            //获取XmlPullParser的实例
            XmlPullParser parser = Xml.newPullParser();
            //设置文档输入和文档的编码方式
            parser.setInput(inputStream, "UTF-8");
            //产生第一个事件
            int eventType = parser.getEventType();
            //创建保存版本信息的对象
            UpdateInfo result = new UpdateInfo();
            //判断eventType是否等于文档结束,等于则跳出循环
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // nextText consumes the element up to its end tag, so the following next() resumes
                // after it. A repeated tag overwrites the earlier value.
                switch (eventType) {
                    //等于开始标签
                    case XmlPullParser.START_TAG:
                        //判断开始标签是apk

                        if ("apk".equals(parser.getName())) {
                            //读取该标签的文本
                            result.setApkUrl(parser.nextText());
                        }
                        else if ("version".equals(parser.getName())){
                            result.setVersionCode(Integer.parseInt(parser.nextText()));
                        }
                        else if ("info".equals(parser.getName())) {
                            //取下一个元素的值
                            result.setInfo(parser.nextText());
                        }
                        else if ("important".equals(parser.getName())){
                            // parseBoolean yields true only for the text true, ignoring case;
                            // anything else sets false.
                            result.setImportant(Boolean.parseBoolean(parser.nextText()));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                //继续向下解析
                eventType = parser.next();
            }
            //返回获取的对象
            return result;
        } catch (Exception e) {
            // Any failure, including malformed XML or a non-numeric version, is printed, and the
            // method returns null instead of a partial result.
            e.printStackTrace();
        }
        return null;
    }
}
