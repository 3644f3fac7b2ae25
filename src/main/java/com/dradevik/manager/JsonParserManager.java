/*
 * Turns JSON text into Java objects with Gson or with a caller-supplied parser. Stream input is
 * first read fully into one string by getString, which closes the stream. The working getBean
 * variants return null for null or empty text instead of parsing it.
 */
package com.dradevik.manager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dradevik.entity.QueryResult;
import com.dradevik.utils.StringUtils;
import com.dradevik.utils.UtilsLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 解析json类
 * 
 */
public class JsonParserManager {

  /**
   * Lets a caller plug in its own parsing for one object or for a list; getBean(String,
   * SelfDefineParser) hands the text to it.
   */
  public static interface SelfDefineParser {
    <T> T parser(String result);

    <T> List<T> parserList(String result);
  }

  /**
   * 自定义解析
   */
  public static <T> T getBean(String result, SelfDefineParser mParser) throws Exception {
    if (mParser != null && result != null && !StringUtils.isNullOrEmpty(result)) {
      return mParser.parser(result);
    }
    return null;
  }

  /**
   * 不带根节点的gson解析
   */
  public static <T> T getBean(InputStream in, Class<T> clazz) throws Exception {
    String result = getString(in);

    UtilsLog.i("msg", "getBean :" + result);
    T t = null;

    if (result != null && !StringUtils.isNullOrEmpty(result)) {

      Gson gson = new Gson();
      // Parses the whole text as one object of clazz, with no root element to unwrap.
      t = gson.fromJson(result, clazz);
    }
    return t;
  }

  /**
   * 用Gson解析json list数据
   * 
   * @param json
   *        json字符串数据
   */
  public static <T> List<T> getListBean(String json, Class<T> elementType) {
    // Builds the runtime type LinkedList<elementType> so that Gson creates elements of
    // elementType; the list returned is a LinkedList.
    Type listType = TypeToken.getParameterized(LinkedList.class, elementType).getType();
    Gson gson = new Gson();
    return gson.fromJson(json, listType);
  }

  public static <T> T getBean(InputStream in, String root, Class<T> clazz) throws Exception {
    return null;
  }

  public static <T> ArrayList<T> getBeanList(InputStream in, String root, Class<T> clazz) throws Exception {
    return null;
  }

  public static <T> QueryResult<T> getQueryResult(InputStream in, String root, Class<T> clazz) throws Exception {
    return null;
  }

  public static <T> HashMap<Integer, List<T>> getMap(InputStream is, String root01, String root02, Class<T> clazz)
      throws Exception {
    return null;
  }

  public static <T> List<T> getListAttribute(InputStream inputStream, Class<T> clazz, String beanRoot,
      String... varies) {
    return null;
  }

  /**
   * InputStream转换为String，并关闭流
   */
  public static String getString(InputStream is) throws Exception {
    // A null stream gives null; an empty stream gives an empty string.
    if (is != null) {
      BufferedReader reader = new BufferedReader(new InputStreamReader(is));
      String line;
      StringBuffer sb = new StringBuffer("");
      try {
        // readLine strips line terminators, so lines are joined with no separator, e.g. the two
        // lines "{" and "}" become "{}"; bytes are decoded with the platform default charset.
        while ((line = reader.readLine()) != null) {
          sb.append(line);
        }
      } finally {
        try {
          // Closed also when reading fails; a close failure is ignored.
          is.close();
        } catch (Exception e) {
        }
      }
      return sb.toString();
    }
    return null;
  }

  public static <T> T getBean(String xml, Class<T> clazz) throws Exception {
    return null;
  }

  public static <T> T getBean(String xml, String root, Class<T> clazz) throws Exception {
    return null;
  }

  public static <T> ArrayList<T> getBeanList(String jsonStr, String root, Class<T> clazz) throws Exception {
    return null;
  }

  public static <T> QueryResult<T> getQueryResult(String xml, String root, Class<T> clazz) throws Exception {
    return null;
  }

}
