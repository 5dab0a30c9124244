/*
 * Keeps app-wide settings in one lazily created instance: the product type, the server target and
 * the UI language. It also resolves per-target configuration strings from two bundled raw
 * resources. setApplicationContext has to run before lookUp, because it loads the XML build
 * properties and the plist environment dictionary and then picks the target. A target saved
 * through PrefsHandler wins over the target_server build property. lookUp reads a nested
 * dictionary keyed first by a BuildProperty value and then by a Target name, falling back to the
 * PRODUCTION entry. The language selects English, traditional Chinese or simplified Chinese forms
 * in two suffix helpers.
 */
package com.ralbero.flux.store;

import android.content.Context;

import com.cedarsoftware.util.DeepEquals;
import com.zenmeria.IDT_Wristband.LocaleManagement;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ProductFavorStore extends Store {

    /**
     * Created on the first instance() call and then shared by every caller.
     */
    private static ProductFavorStore _instance = null;

    public static final String STORE_DATA_TYPE = "ProductFavorStore_Type";
    public static final String STORE_DATA_TARGET_SERVER = "ProductFavorStore_Target_Server";
    public static final String STORE_DATA_LANGUAGE = "ProductFavorStore_Language";
    /**
     * Raw resource ids, not file names; both are opened in setApplicationContext.
     */
    private static final int BUILD_ENVIRONMENT_FILENAME = R.raw.build_environment;
    private static final int BUILD_PROPERTIES_FILENAME = R.raw.build_properties;
    /**
     * Key read from the build properties only when no target has been saved in preferences.
     */
    private static final String PROPERTIES_BUILD_TARGET = "target_server";

    private Type _type;
    private Target _targetServer;
    private String _language;

    /**
     * Both stay null until setApplicationContext loads them, so lookUp depends on that call having
     * succeeded first.
     */
    private Properties _buildProperties;
    private NSDictionary _buildEnvironment;

    // Constructors
    private ProductFavorStore() {
        // reset() below then replaces the target and language with the saved preference and the
        // app language, so only the Normal type outlasts construction.
        _type = Type.Normal;
        _targetServer = Target.PRODUCTION;
        _language = "zh_CN";

        reset();
    }

    /**
     * Synchronized so that two threads calling this for the first time still end up with one
     * instance.
     */
    public static synchronized ProductFavorStore instance() {
        if(_instance == null)
            _instance = new ProductFavorStore();

        return _instance;
    }

    @Override
    public void setApplicationContext(Context context) {
        // Only the first context is kept; later calls return at once without reloading the
        // resources.
        if(_context == null) {
            _context = context;

            try {
                _buildProperties = new Properties();
                _buildProperties.loadFromXML(_context.getResources().openRawResource(BUILD_PROPERTIES_FILENAME));
                // try-with-resources closes the plist stream even when parsing throws.
                try (InputStream environmentStream = _context.getResources().openRawResource(BUILD_ENVIRONMENT_FILENAME)) {
                    _buildEnvironment = (NSDictionary)PropertyListParser.parse(environmentStream);
                }

                // UNDEFINED means no target was stored, so the build property decides; a missing
                // property gives null, which fromString maps to PRODUCTION.
                if(PrefsHandler.instance().getTargetServer() == Target.UNDEFINED) {
                    _targetServer = Target.fromString(_buildProperties.getProperty(PROPERTIES_BUILD_TARGET));
                } else {
                    _targetServer = PrefsHandler.instance().getTargetServer();
                }
            } catch (IOException e) {
                Logger.error("Failed to read build_properties.xml");
            } catch (SAXException | ParserConfigurationException |
                    ParseException | PropertyListFormatException e) {
                Logger.error("Failed to parse build_environment.plist");
            }
        }
    }

    // Getters & Setters
    public Type getType() {
        return _type;
    }

    public void setType(Type _type) {
        this._type = _type;
    }

    public Target getTargetServer() {

        return _targetServer;
    }

    /**
     * Also writes the target to PrefsHandler, so a later reset() or a fresh setApplicationContext
     * picks it up again.
     */
    public void setTargetServer(Target target) {
        Logger.log("setTargetServer " + target.value());
        _targetServer = target;
        PrefsHandler.instance().setTargetServer(_targetServer);
    }

    public String getLanguage() {
        return _language;
    }

    public void setLanguage(String language) {
        _language = language;
    }

    /**
     * For example, ServerUrl with target UAT reads environment["_serverURL"]["UAT"]; if that key
     * is absent it returns environment["_serverURL"]["PRODUCTION"] instead.
     */
    public String lookUp(BuildProperty prop) {
        NSDictionary environmentDict = (NSDictionary)_buildEnvironment.objectForKey(prop.value());
        NSObject targetValue = environmentDict.objectForKey(_targetServer.value());

        if(targetValue != null)
            return targetValue.toString();
        else
            return environmentDict.objectForKey(Target.PRODUCTION.value()).toString();
    }

    /**
     * English is tested first, then traditional Chinese; any other language, such as the default
     * "zh_CN", yields "cn-sc/".
     */
    public String getLanguageSuffix() {
        if(LocaleManagement.isEnglish(_language)) {
            return LanguageSuffix.English.value();
        } else {
            if(LocaleManagement.isTradChinese(_language)) {
                return LanguageSuffix.TraditionalChinese.value();
            } else {
                return LanguageSuffix.SimplestChinese.value();
            }
        }
    }

    /**
     * Same three-way choice as getLanguageSuffix, but returns the short codes without a region or
     * trailing slash.
     */
    public String getWebsiteSuffix() {
        if(LocaleManagement.isEnglish(_language)) {
            return "en";
        } else {
            if(LocaleManagement.isTradChinese(_language)) {
                return "tc";
            } else {
                return "sc";
            }
        }
    }

    // override methods
    @Override
    public String getStoreName() {
        return ProductFavorStore.class.getSimpleName();
    }

    @Override
    public void reset() {
        // Reloads the target and language from their sources; _type is left as it was.
        _targetServer = PrefsHandler.instance().getTargetServer();
        _language = LocaleManagement.getAppLanguage();
    }

    /**
     * Store.clone uses Object.clone, so this is a shallow copy that shares the loaded properties
     * and dictionary with the original.
     */
    @Override
    public ProductFavorStore clone () {
        return (ProductFavorStore)super.clone();
    }

    // Definitions

    public enum Target {

        /**
         * The empty value marks "no saved choice"; fromString("") returns UNDEFINED because it
         * matches first.
         */
        UNDEFINED("") ,
        UAT("UAT"),
        STAGING("STAGING"),
        DEVELOPMENT("DEVELOPMENT"),
        PRODUCTION("PRODUCTION"),
        HK_DEV("HK_DEV"),
        ALIYUN("ALIYUN");

        private String _value;

        Target(String value) {
            _value = value;
        }

        public String value() {
            return _value;
        }

        /**
         * Linear scan by exact, case-sensitive value; "uat" or null falls through to PRODUCTION.
         */
        public static Target fromString(String value) {
            Target[] targets = Target.values();
            for (int i = 0; i < targets.length; ++i) {
                if (targets[i].value().equals(value)) {
                    return targets[i];
                }
            }
            return PRODUCTION; /* default */
        }
    }

    /**
     * Each value is a top-level key in the build environment plist, read by lookUp.
     */
    public enum BuildProperty {
        None ("") ,
        ServerUrl("_serverURL"),
        ApiUrl("_apiURLForUploadDB"),
        AESKey("_aesKey"),
        CountlyUrl("_countlyURL"),
        CountlyKey("_countlyKey"),
        DomainUrl("_documentURL"),
        BannerJson("_bannerJSON"),
        QiTutorialUrl("_qiTutorialURL"),
        WbhForgetPasswordUrl("_wbhForgetPasswordURL"),
        WbhChangePasswordUrl("_wbhChangePasswordURL"),
        WeiboApiUrl("_weiboApiURL"),
        GCMSenderID("_gcmSenderId");

        private String _value;

        BuildProperty(String value) {
            _value = value;
        }

        public String value() {
            return _value;
        }

        /**
         * Unknown strings map to None, whose empty key is not passed to lookUp by anything shown
         * here.
         */
        public static BuildProperty fromString(String value) {
            BuildProperty[] props = BuildProperty.values();
            for (int i = 0; i < props.length; ++i) {
                if (props[i].value().equals(value)) {
                    return props[i];
                }
            }
            return None; /* default */
        }
    }

    public enum Type {

        Normal(0),
        ProfessionalQi (1);

        private int _index ;

        Type(int index) {
            _index = index;
        }

        public int value() {
            return _index;
        }

        /**
         * Matches on the stored index, not the ordinal; fromInt(5) returns Normal.
         */
        public static Type fromInt(int index) {
            Type[] types = Type.values();
            for (int i = 0; i < types.length; ++i) {
                if (types[i].value() == index) {
                    return types[i];
                }
            }
            return Normal; /* default */
        }
    }

    /**
     * Path prefixes ending in a slash, returned by getLanguageSuffix.
     */
    public enum LanguageSuffix {
        English("hk-en/"),
        SimplestChinese ("cn-sc/"),
        TraditionalChinese ("hk-tc/") ;

        private String _value ;
        LanguageSuffix(String string) {
            _value = string;
        }
        public String value() {
            return _value;
        }
        /**
         * Unmatched strings, including ones without the trailing slash such as "hk-en", give
         * SimplestChinese.
         */
        public static LanguageSuffix fromString(String value) {
            LanguageSuffix[] array = LanguageSuffix.values();
            for (int i = 0; i < array.length; ++i) {
                if (array[i].value().equals(value)) {
                    return array[i];
                }
            }

            return SimplestChinese; /* default */
        }
    }

    /**
     * Overload taking a ProductFavorStore; DeepEquals compares the objects' field graphs instead
     * of their identity.
     */
    public boolean equals(ProductFavorStore store) {
        return DeepEquals.deepEquals(this, store);
    }

    /**
     * Returns false whenever store1 is null, even if store2 is null too.
     */
    public static boolean equals(ProductFavorStore store1, ProductFavorStore store2) {
        return store1 != null ? store1.equals(store2) : false;
    }
}
