/*
 * Reads production parameters stored in the mpdm_manusystem entity, where a header row has a
 * number and each entry row has an attrkey, an attrvalue and an optional domain. Single values
 * come from QueryServiceHelper queries; the ...FromCache overloads memoize those lookups in a map
 * owned by the caller. When no map is given they query every time. getParamCacheMap and
 * getParamCacheVal go through BusinessDataServiceHelper.loadFromCache instead, and look only at
 * enabled headers and enabled entries. Empty number or key arguments return null at once, without
 * any query.
 */
package kd.bd.mpdm.common.utils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;

public class ManuSysParameterUtil {
   private static final String ENTITY_MPDM_MANUSYSTEM = "mpdm_manusystem";
   private static final String KEY_GROUP = "group";
   private static final String KEY_NUMBER = "number";
   private static final String KEY_NAME = "name";
   private static final String KEY_STATUS = "status";
   private static final String KEY_ENABLE = "enable";
   private static final String KEY_ENTRYENTITY = "entryentity";
   private static final String KEY_ENTRY_ATTRKEY = "attrkey";
   private static final String KEY_ENTRY_DOMAIN = "domain";
   private static final String KEY_ENTRY_ATTRKEYCAPTION = "attrkeycaption";
   private static final String KEY_ENTRY_ATTRVALUE = "attrvalue";
   private static final String KEY_ENTRY_ISPRESET = "ispreset";
   private static final String KEY_ENTRY_REMARK = "remark";

   private ManuSysParameterUtil() {
   }

   public static String getQmcSystemPropFromCache(String number, String attrKey, Map<String, String> cacheMap) {
      return getQmcSystemPropFromCache(number, attrKey, null, cacheMap);
   }

   /**
    * The memo key is the length of number, number, the length of attrKey, attrKey and
    * String.valueOf(domain), so two pairs that read the same when joined keep apart keys, and a
    * null domain adds the text "null". Because containsKey is tested, a null result is also
    * stored, and a missing parameter is not queried again for the same map.
    */
   public static String getQmcSystemPropFromCache(String number, String attrKey, String domain, Map<String, String> cacheMap) {
      if (!StringUtils.isEmpty(number) && !StringUtils.isEmpty(attrKey)) {
         if (null == cacheMap) {
            return getQmcSystemProp(number, attrKey, domain);
         } else {
            String key = String.format("%d:%s%d:%s%s", number.length(), number, attrKey.length(), attrKey, domain);
            if (!cacheMap.containsKey(key)) {
               cacheMap.put(key, getQmcSystemProp(number, attrKey, domain));
            }

            return cacheMap.get(key);
         }
      } else {
         return null;
      }
   }

   public static String getQmcSystemProp(String number, String attrKey) {
      return getQmcSystemProp(number, attrKey, null);
   }

   public static String getQmcSystemProp(String number, String attrKey, String domain) {
      if (!StringUtils.isEmpty(number) && !StringUtils.isEmpty(attrKey)) {
         String value = null;
         // Aliasing the columns as key and value lets the row be read with getString("value")
         // whether or not the domain column is added.
         String field = String.format("%s.%s key, %s.%s value", KEY_ENTRYENTITY, KEY_ENTRY_ATTRKEY, KEY_ENTRYENTITY, KEY_ENTRY_ATTRVALUE);
         QFilter filter = (new QFilter(KEY_NUMBER, "=", number)).and(String.format("%s.%s", KEY_ENTRYENTITY, KEY_ENTRY_ATTRKEY), "=", attrKey);
         // With no domain, entries of the given attrkey match in every domain, and queryOne
         // returns just one of them.
         if (StringUtils.isNotEmpty(domain)) {
            field = field.concat(String.format(", %s.%s domain", KEY_ENTRYENTITY, KEY_ENTRY_DOMAIN));
            filter.and(String.format("%s.%s", KEY_ENTRYENTITY, KEY_ENTRY_DOMAIN), "=", domain);
         }

         DynamicObject propObj = QueryServiceHelper.queryOne(ENTITY_MPDM_MANUSYSTEM, field, filter.toArray());
         if (null != propObj) {
            value = propObj.getString("value");
         }

         return value;
      } else {
         return null;
      }
   }

   public static Map<String, String> getQmcSystemPropMap(String number) {
      return getQmcSystemPropMap(number, KEY_ENTRY_ATTRVALUE);
   }

   /**
    * The value argument names the entry column that supplies each map value; the public overload
    * always passes attrvalue.
    */
   private static Map<String, String> getQmcSystemPropMap(String number, String value) {
      Map<String, String> propMap = new HashMap<>(16);
      String field = String.format("%s.%s key, %s.%s value", KEY_ENTRYENTITY, KEY_ENTRY_ATTRKEY, KEY_ENTRYENTITY, value);
      QFilter filter = new QFilter(KEY_NUMBER, "=", number);
      DynamicObjectCollection props = QueryServiceHelper.query(ENTITY_MPDM_MANUSYSTEM, field, filter.toArray());
      if (!props.isEmpty()) {
         // Entries with an empty key are dropped, and when one attrkey appears more than once the
         // first value read is kept.
         propMap = props.stream().filter((o) -> StringUtils.isNotEmpty(o.getString("key"))).collect(Collectors.toMap((x) -> x.getString("key"), (x) -> x.getString("value"), (a, b) -> a));
      }

      return propMap;
   }

   public static String getAnotherEntryKeyFromCache(String needAttrKey, String attrValue, Map<String, String> cacheMap) {
      return getAnotherEntryKeyFromCache(needAttrKey, attrValue, null, cacheMap);
   }

   /**
    * Caches the same way as getQmcSystemPropFromCache, with the lengths and texts of needAttrKey
    * and attrValue followed by String.valueOf(needDomain) as the key, so null results are stored
    * too.
    */
   public static String getAnotherEntryKeyFromCache(String needAttrKey, String attrValue, String needDomain, Map<String, String> cacheMap) {
      if (!StringUtils.isEmpty(needAttrKey) && !StringUtils.isEmpty(attrValue)) {
         if (null == cacheMap) {
            return getAnotherEntryKey(needAttrKey, attrValue, needDomain);
         } else {
            String key = String.format("%d:%s%d:%s%s", needAttrKey.length(), needAttrKey, attrValue.length(), attrValue, needDomain);
            if (!cacheMap.containsKey(key)) {
               cacheMap.put(key, getAnotherEntryKey(needAttrKey, attrValue, needDomain));
            }

            return cacheMap.get(key);
         }
      } else {
         return null;
      }
   }

   public static String getAnotherEntryKey(String needAttrKey, String attrValue) {
      return getAnotherEntryKey(needAttrKey, attrValue, null);
   }

   /**
    * Passes no number, so queryEntryKey first finds the parameter whose entry holds attrValue,
    * then reads needAttrKey from that same parameter.
    */
   public static String getAnotherEntryKey(String needAttrKey, String attrValue, String needDomain) {
      return queryEntryKey(needAttrKey, attrValue, null, needDomain);
   }

   public static String getEntryKeyFromNumberFromCache(String needAttrKey, String needNumber, Map<String, String> cacheMap) {
      return getEntryKeyFromNumberFromCache(needAttrKey, needNumber, null, cacheMap);
   }

   /**
    * Returns TRUE only if an enabled entry with this attrkey has the value "true" in any letter
    * case. A missing header, a missing entry or any other value gives FALSE, never null.
    */
   public static Boolean getParamValueByEntityAndAttr(String entityNum, String attr) {
      Boolean flag = Boolean.FALSE;
      QFilter qf = new QFilter(KEY_NUMBER, "=", entityNum);
      qf.and(new QFilter("entryentity.attrkey", "=", attr));
      qf.and(new QFilter("entryentity.isenable", "=", "1"));
      DynamicObject queryOne = QueryServiceHelper.queryOne(ENTITY_MPDM_MANUSYSTEM, "number,entryentity.attrkey,entryentity.attrvalue", qf.toArray());
      if (queryOne != null) {
         String attrvalue = queryOne.getString("entryentity.attrvalue");
         if ("true".equalsIgnoreCase(attrvalue)) {
            flag = Boolean.TRUE;
         }

         return flag;
      } else {
         return flag;
      }
   }

   /**
    * Caches like the other ...FromCache methods, with the lengths and texts of needAttrKey and
    * needNumber followed by String.valueOf(needDomain) as the key.
    */
   public static String getEntryKeyFromNumberFromCache(String needAttrKey, String needNumber, String needDomain, Map<String, String> cacheMap) {
      if (!StringUtils.isEmpty(needAttrKey) && !StringUtils.isEmpty(needNumber)) {
         if (null == cacheMap) {
            return getEntryKeyFromNumber(needAttrKey, needNumber, needDomain);
         } else {
            String key = String.format("%d:%s%d:%s%s", needAttrKey.length(), needAttrKey, needNumber.length(), needNumber, needDomain);
            if (!cacheMap.containsKey(key)) {
               cacheMap.put(key, getEntryKeyFromNumber(needAttrKey, needNumber, needDomain));
            }

            return cacheMap.get(key);
         }
      } else {
         return null;
      }
   }

   public static String getEntryKeyFromNumber(String needAttrKey, String needNumber) {
      return getEntryKeyFromNumber(needAttrKey, needNumber, null);
   }

   public static String getEntryKeyFromNumber(String needAttrKey, String needNumber, String needDomain) {
      return queryEntryKey(needAttrKey, null, needNumber, needDomain);
   }

   // Resolves the parameter number from attrValue when no number is given, then reads the
   // value of needAttrKey, taking the entry with the smallest domain among the matches.
   private static String queryEntryKey(String needAttrKey, String attrValue, String needNumber, String needDomain) {
      if (StringUtils.isEmpty(needAttrKey)) {
         return null;
      } else {
         // When no number is given, it comes from the first header that has any entry whose
         // attrvalue equals attrValue. If no header matches, the result is null.
         if (StringUtils.isEmpty(needNumber) && StringUtils.isNotEmpty(attrValue)) {
            DynamicObject manusystem = QueryServiceHelper.queryOne(ENTITY_MPDM_MANUSYSTEM, KEY_NUMBER, (new QFilter(String.format("%s.%s", KEY_ENTRYENTITY, KEY_ENTRY_ATTRVALUE), "=", attrValue)).toArray());
            if (manusystem != null) {
               needNumber = manusystem.getString(KEY_NUMBER);
            } else {
               return null;
            }
         } else if (StringUtils.isEmpty(needNumber)) {
            return null;
         }

         QFilter qFilter = (new QFilter(KEY_NUMBER, "=", needNumber)).and(String.format("%s.%s", KEY_ENTRYENTITY, KEY_ENTRY_ATTRKEY), "=", needAttrKey);
         String field = String.format("%s.%s domain, %s.%s value", KEY_ENTRYENTITY, KEY_ENTRY_DOMAIN, KEY_ENTRYENTITY, KEY_ENTRY_ATTRVALUE);
         DynamicObjectCollection propObjs = QueryServiceHelper.query(ENTITY_MPDM_MANUSYSTEM, field, qFilter.toArray());
         if (CollectionUtils.isNotEmpty(propObjs)) {
            Stream<DynamicObject> stream = propObjs.stream();
            // Without needDomain, rows of every domain stay in the stream.
            if (StringUtils.isNotEmpty(needDomain)) {
               stream = stream.filter((t) -> {
                  return needDomain.equals(t.getString("domain"));
               });
            }

            // Of the rows left, the one with the smallest domain string wins. For example, with
            // domains "B" and "A" and no needDomain, the value of the "A" row is returned. A row
            // without a domain comes before every domain.
            DynamicObject result = stream.min(Comparator.comparing((t) -> {
               return t.getString("domain");
            }, Comparator.nullsFirst(Comparator.naturalOrder()))).orElse(null);
            if (result != null) {
               return result.getString("value");
            }
         }

         return null;
      }
   }

   /**
    * Starts from defval, then takes initialattrvalue once an entry is found, and takes attrvalue
    * instead when the entry's isenable flag is true. When the parameter or the attrkey is missing,
    * defval is returned as given.
    */
   public static String getParamCacheVal(String number, String attrkey, String defval) {
      Map<String, DynamicObject> entryMap = getParamCacheMap(number);
      if (entryMap.isEmpty()) {
         return defval;
      } else {
         DynamicObject entryObj = entryMap.get(attrkey);
         if (entryObj == null) {
            return defval;
         } else {
            defval = entryObj.getString("initialattrvalue");
            boolean isenable = entryObj.getBoolean("isenable");
            if (isenable) {
               defval = entryObj.getString(KEY_ENTRY_ATTRVALUE);
            }

            return defval;
         }
      }
   }

   public static Map<String, DynamicObject> getParamCacheMap(String number) {
      Map<String, DynamicObject> entryMap = new HashMap<>(16);
      String field = "attrkey,attrvalue,initialattrvalue,isenable";
      QFilter filter = new QFilter(KEY_NUMBER, "=", number);
      // Both header enable and entry isenable must hold, so disabled parameters and disabled
      // entries never reach the map.
      filter.and(KEY_ENABLE, "=", "1");
      filter.and("entryentity.isenable", "=", true);
      Map<Object, DynamicObject> objMap = BusinessDataServiceHelper.loadFromCache(ENTITY_MPDM_MANUSYSTEM, field, filter.toArray());
      if (objMap != null && !objMap.isEmpty()) {
         // Only the first loaded header is read. If the filter matches more than one, the others
         // are ignored.
         Map.Entry<Object, DynamicObject> firstEntry = objMap.entrySet().iterator().next();
         DynamicObjectCollection rows = firstEntry.getValue().getDynamicObjectCollection(KEY_ENTRYENTITY);

         // When entries share an attrkey, the later row replaces the earlier one in the map.
         for (DynamicObject row : rows) {
            String attrkey = row.getString(KEY_ENTRY_ATTRKEY);
            entryMap.put(attrkey, row);
         }

         return entryMap;
      } else {
         return entryMap;
      }
   }
}
