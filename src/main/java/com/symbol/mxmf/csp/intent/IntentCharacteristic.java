/*
 * Builds and fires an Android Intent from the name/value parameters of an "Intent" characteristic
 * in an XML request, or makes a named component the device owner. The caller passes each parm to
 * handleParameter, which records the action mode, package, class, action name, type, data URI or
 * file. areAllParmAvaliable checks that Package and Class were both given, and commitOperationMode
 * then sets the component and starts an activity or service, sends a broadcast, or runs
 * EnrollDeviceOwner through the device admin service. It then clears the per-request state.
 * Enrollment may first check a client certificate: it reads the certificate from the cert
 * installer service, checks its dates, verifies it against the public key of a bundled CA
 * certificate, and matches hashes from its subject against the signatures of the caller and target
 * packages. Failures return ERROR or EXCEPTION, with XML error text left in lastError.
 */
package com.symbol.mxmf.csp.intent;

import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.symbol.osx.proxyframework.ICertInstallerService;
import com.symbol.osx.proxyframework.IDeviceAdminService;
import com.symbol.tool.xmlparser.XmlDoc;
import com.symbol.tool.xmlparser.XmlHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Fields from packageName through intentType hold a single request and are cleared at the end of
 * commitOperationMode, so one request's parameters and commit must finish before the next
 * request's parameters arrive.
 */
public class IntentCharacteristic extends Characteristic {

    String packageName = null;

    String className = null;

    /**
     * handleParameter builds up this Intent, and createSubCharacteristic shares it with
     * ExtraCharacteristic; commitOperationMode replaces it after each commit.
     */
    Intent intent = new Intent();

    String intentType = null;

    private Context context = null;

    /**
     * handleParameter, handleQuery and commitOperationMode share this field, and each sets it back
     * to SUCCESS on entry.
     */
    private int returnVal = SUCCESS;

    /**
     * Starts at 0 (DONOTHING) until an Action parm arrives, and commitOperationMode sets it to -1
     * afterwards. The commit switch has no case for 0 or -1, so a commit without an Action sends
     * nothing and returns SUCCESS.
     */
    private int operationMode;

    private boolean isPackageName = false;

    private boolean isClassName = false;

    /**
     * handleParameter, handleQuery and areAllParmAvaliable report problems with ERROR;
     * commitOperationMode reports with EXCEPTION.
     */
    public static int SUCCESS = 0;

    public static int ERROR = -1;

    public static int EXCEPTION = 1;

    /**
     * Static, so all instances share it; Certificateway fetches it from ConnectToService each
     * time, before getClientCertificateinformation uses it.
     */
    private static ICertInstallerService mCertInstaller = null;

    /**
     * Asset file holding the CA certificate whose public key must verify the client "EnrollDO"
     * certificate.
     */
    private static final String Assert_CertName = "ZebraDOEnrollmentCA.pem";

    /**
     * ExtractDAandCallerHash fills this field and the next two from the subject's CN, OU and O
     * parts. They persist between calls, so a part missing from a later subject keeps the previous
     * value.
     */
    private String ZebraCertificateID;

    private String DOHash;

    private String CallerHash;

    public static final String X509 = "X.509";

    private final static String TAG = "IntentCharacteristic";

    private static final int NOACTION = -1;

    private static final int DONOTHING = 0;

    /**
     * The values run 1 to 4 in this order. The numeric Action values "1" to "4" follow a different
     * order: "1" selects STARTACTIVITY (2) and "3" selects BROADCAST (1).
     */
    private static final int BROADCAST = 1 + DONOTHING;

    private static final int STARTACTIVITY = 1 + BROADCAST;

    private static final int STARTSERVICE = 1 + STARTACTIVITY;

    private static final int EDO = 1 + STARTSERVICE;

    /**
     * The case labels in handleParameter follow this order (0 = ACTION through 7 = VERSION), so
     * reordering or inserting a name here must be matched there.
     */
    private String[] validParms = { "ACTION", "PACKAGE", "CLASS", "ACTIONNAME", "TYPE", "URI", "FILE", "VERSION" };

    /**
     * VERSION is the only query; handleQuery answers it from position 0.
     */
    private String[] validQueries = { "VERSION" };

    /**
     * Registers the accepted parm and query names with the base class, which handleParameter and
     * handleQuery look up.
     */
    public IntentCharacteristic(Context context) {
        super();
        initializeParameterNames(validParms);
        initializeQueryNames(validQueries);
        this.context = context;
    }

    /**
     * Returns SUCCESS or EXCEPTION, with lastError holding the error text.
     */
    public int commitOperationMode(XmlDoc xml, IDeviceAdminService mDeviceAdminService, String CallerPackageName,
            Boolean CSP_Enable, ConnectToService mAdmin) {
        // Cleared so that an ERROR left by an earlier handleParameter call does not become the
        // commit result.
        returnVal = SUCCESS;

        // Runs for every mode, EDO included, even though EDO never sends the intent. It does
        // nothing when no Class was given.
        setIntentClass(intent);

        try {
            switch (operationMode) {
                case STARTACTIVITY:
                    // The context need not be an Activity, and Android requires
                    // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;

                case STARTSERVICE:
                    // startService returns null when no service matches the intent, and this is
                    // reported as an EXCEPTION instead of being thrown.
                    ComponentName returnCN = context.startService(intent);
                    if (returnCN == null) {
                        xml = XmlHelper.createCharErrorDoc(xml, "Intent", "exception");
                        lastError = XmlHelper.createParmErrorString(xml, "Intent", "Action", "StartService",
                                "Service not found");
                        returnVal = EXCEPTION;
                    }
                    break;

                case BROADCAST:
                    context.sendBroadcast(intent);
                    break;

                case EDO:
                    // The target package must be installed before any version, owner or
                    // certificate check runs.
                    if (!isPackageExisted(context, packageName)) {
                        xml = XmlHelper.createCharErrorDoc(xml, "Intent", "exception");
                        lastError = XmlHelper.createParmErrorString(xml, "Intent", "Action", "EnrollDeviceOwner",
                                "Package not found");
                        returnVal = EXCEPTION;
                        break;
                    }

                    // getOsxVersion gives 0.0 when the reporting service is absent, which lands in
                    // the "Service not found" branch. Its parse errors and RemoteException reach
                    // the generic catch at the end.
                    if (getOsxVersion() >= 6.5f) {
                        // Service is running, so do stuff with it
                        if (mDeviceAdminService != null) {
                            // Enrollment is refused if any active admin already belongs to the
                            // device-owner app.
                            if (!isDeviceOwnerSet(context)) {
                                // Stays empty when the certificate check is skipped. With a single
                                // non-system app installed, the check runs only if CSP_Enable is
                                // true; with two or more it always runs.
                                String ErrMessage = "";
                                // Certificate check is required when requested or when user apps are installed
                                if (CSP_Enable || getUserInstalledApplications(context) > 1) {
                                    // Start the certificate validation and get the error string
                                    ErrMessage = Certificateway(CallerPackageName, mAdmin, packageName);
                                }
                                // Any non-empty message from Certificateway stops enrollment
                                // before setDeviceOwner is called.
                                if (!ErrMessage.equalsIgnoreCase("")) {
                                    xml = XmlHelper.createCharErrorDoc(xml, "Intent", "exception");
                                    lastError = XmlHelper.createParmErrorString(xml, "Intent", "Action", "EnrollDeviceOwner", ErrMessage);
                                    returnVal = EXCEPTION;
                                    break;
                                } else {
                                    try {
                                        // A relative class is resolved against the package:
                                        // package "com.example.app" with class ".Admin" becomes
                                        // "com.example.app.Admin". A false return and an
                                        // IllegalArgumentException both produce EXCEPTION with
                                        // their own message.
                                        if (!mDeviceAdminService.setDeviceOwner(new ComponentName(packageName, className.startsWith(".") ? packageName + className : className))) {
                                            xml = XmlHelper.createCharErrorDoc(xml, "Intent", "exception");
                                            lastError = XmlHelper.createParmErrorString(xml, "Intent", "Action", "EnrollDeviceOwner", "Error in Setting Device Owner");
                                            returnVal = EXCEPTION;
                                        }
                                    } catch (IllegalArgumentException e) {
                                        xml = XmlHelper.createCharErrorDoc(xml, "Intent", "exception");
                                        lastError = XmlHelper.createParmErrorString(xml, "Intent", "Action", "EnrollDeviceOwner", "Invalid Class or Package Name");
                                        returnVal = EXCEPTION;
                                    }
                                }
                            } else {
                                xml = XmlHelper.createCharErrorDoc(xml, "Intent", "exception");
                                lastError = XmlHelper.createParmErrorString(xml, "Intent", "Action", "EnrollDeviceOwner", "Device Owner was already set");
                                returnVal = EXCEPTION;
                            }
                        } else {
                            xml = XmlHelper.createCharErrorDoc(xml, "Intent", "exception");
                            lastError = XmlHelper.createParmErrorString(xml, "Intent", "Action", "EnrollDeviceOwner", "Service not found");
                            returnVal = EXCEPTION;
                        }
                        break;
                    }
                    else {
                        xml = XmlHelper.createCharErrorDoc(xml, "Intent", "exception");
                        lastError = XmlHelper.createParmErrorString(xml, "Intent", "Action", "EnrollDeviceOwner", "Service not found");
                        returnVal = EXCEPTION;
                    }
            }
        } catch (ActivityNotFoundException expt) {
            // Only startActivity throws this, so the message always names StartActivity.
            xml = XmlHelper.createCharErrorDoc(xml, "Intent", "exception");
            lastError = XmlHelper.createParmErrorString(xml, "Intent", "Action", "StartActivity",
                    "Unable to find Activity");
            returnVal = EXCEPTION;
        } catch (Exception e) {
            // Catches everything else, such as SecurityException from the platform or parse errors
            // from getOsxVersion. Here lastError becomes the whole error document as text instead
            // of a parm error string.
            e.printStackTrace();
            xml = XmlHelper.createCharErrorDoc(xml, "Intent", "exception");
            lastError = XmlHelper.xmlDocToString(xml);
            returnVal = EXCEPTION;
        }

        // Reset the previous state
        operationMode = -1;
        packageName = null;
        className = null;
        isPackageName = false;
        isClassName = false;
        // A fresh Intent replaces the old one, so an ExtraCharacteristic created earlier still
        // refers to the previous object.
        this.intent = new Intent();
        intentType = null;

        return returnVal;
    }

    /**
     * Both flags are set once Package and Class have each been seen; commitOperationMode clears
     * them.
     */
    public int areAllParmAvaliable(XmlDoc xml) {
        // The check is the same for every Action, so Broadcast and StartService also need both
        // Package and Class.
        int returnStatus = SUCCESS;

        if (!(isPackageName && isClassName)) {
            xml = XmlHelper.createCharErrorDoc(xml, "Intent", "missing");
            lastError = XmlHelper.createCharErrorString(xml, "Intent", "All required params are not available");
            returnStatus = ERROR;
        }
        return returnStatus;
    }

    public int handleParameter(String paramName, String paramValue, XmlDoc xml) throws Exception {
        returnVal = SUCCESS;
        // A successful call leaves this marker, and each error branch below replaces it.
        lastError = "ERR_SUCCESS";

        // Upper-casing with Locale.ENGLISH keeps the name lookup case-insensitive without
        // locale-specific case rules, such as the dotless i, changing "ACTIONNAME".
        if (!validParmNamesList.contains(paramName.toUpperCase(Locale.ENGLISH))) {

            xml = XmlHelper.createCharErrorDoc(xml, "Intent", "unsupported");
            lastError = XmlHelper.createParmErrorString(xml, "Intent", paramName, paramValue,
                    "Param type is not supported");

            returnVal = ERROR;
            return returnVal;
        }

        // Because null and empty values are rejected here, every case below receives a non-empty
        // string.
        if (paramValue == null || paramValue.isEmpty()) {
            xml = XmlHelper.createCharErrorDoc(xml, "Intent", "invalid");
            lastError = XmlHelper.createParmErrorString(xml, "Intent", paramName, paramValue,
                    "Param value is null");
            returnVal = ERROR;
            return returnVal;
        }

        switch (validParmNamesList.indexOf(paramName.toUpperCase(Locale.ENGLISH))) {
            case 0: // Action
                // Each action accepts its name in any case or a digit, so "startactivity" and "1"
                // both select STARTACTIVITY.
                if (paramValue.equalsIgnoreCase("StartActivity") || paramValue.equals("1")) {
                    operationMode = STARTACTIVITY;
                } else if (paramValue.equalsIgnoreCase("StartService") || paramValue.equals("2")) {
                    operationMode = STARTSERVICE;
                } else if (paramValue.equalsIgnoreCase("Broadcast") || paramValue.equals("3")) {
                    operationMode = BROADCAST;
                } else if (paramValue.equalsIgnoreCase("EnrollDeviceOwner") || paramValue.equals("4")) {
                    operationMode = EDO;
                } else {
                    xml = XmlHelper.createCharErrorDoc(xml, "Intent", "unsupported");
                    lastError = XmlHelper.createParmErrorString(xml, "Intent", paramName, paramValue,
                            "unsupported");
                    returnVal = ERROR;
                }
                break;

            case 1: // Package
                if (paramValue != null)
                    isPackageName = true;
            {
                // In EDO mode the package is only remembered, because the intent is never sent. If
                // Package comes before Action, the mode is not yet EDO and setPackage runs anyway.
                if (operationMode == EDO) {
                    packageName = paramValue;
                } else {
                    intent.setPackage(paramValue);
                    packageName = paramValue;
                }
            }
            break;
            case 2: // Class
                if (paramValue != null)
                    isClassName = true;
                // May be relative, starting with "."; setIntentClass and the EDO branch prefix it
                // with packageName.
                className = paramValue;
                break;
            case 3: // ActionName
                intent.setAction(paramValue);
                break;
            case 4: // Type
                // Android's setType clears any data URI already on the intent, so a Uri given
                // before Type is lost. Type given before Uri survives because the Uri case passes
                // getType() back in.
                intent.setType(paramValue);
                break;
            case 5: // Uri
                String uriString = paramValue;
                if (uriString != null) {
                    // Undoes XML escaping so characters such as "&amp;" reach the Uri as "&".
                    uriString = XmlHelper.unEscapeString(uriString);
                }
                // Passing the current type keeps a Type parm given earlier, since setting data
                // alone would clear it.
                intent.setDataAndType(Uri.parse(uriString), intent.getType());
                break;
            case 6: // File
            {
                String extension = paramValue;
                // Takes the extension from the path, for example "/sdcard/doc.pdf" gives "pdf",
                // and then its MIME type "application/pdf". If no MIME type is known, nothing is
                // set and the result is still SUCCESS.
                extension = MimeTypeMap.getFileExtensionFromUrl(extension);
                if (extension != null) {
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    if (mime != null) {
                        String type = mime.getMimeTypeFromExtension(extension);
                        // setDataAndType replaces any Uri and Type set by earlier parms with a
                        // file URI and the derived type.
                        if (type != null)
                            intent.setDataAndType(Uri.fromFile(new File(paramValue)), type);
                    }
                }
            }
            break;
            // Accepted so that requests carrying Version validate; it has no effect on the intent.
            case 7: // Version
                break;
            default:
                xml = XmlHelper.createCharErrorDoc(xml, "Intent", "unknown");
                lastError = XmlHelper.createParmErrorString(xml, "Intent", paramName, paramValue,
                        "unknown");
                returnVal = ERROR;
                break;
        }

        return returnVal;
    }

    public int handleQuery(String queryName, XmlDoc xml) throws PackageManager.NameNotFoundException {
        returnVal = SUCCESS;
        if (!validQueryNamesList.contains(queryName.toUpperCase(Locale.ENGLISH))) {
            xml = XmlHelper.createCharErrorDoc(xml, "Intent", "unsupported");
            lastError = XmlHelper.createParmErrorString(xml, "Intent", queryName, queryName,
                    "Param query is not supported");
            returnVal = ERROR;
            return returnVal;
        }
        switch (validQueryNamesList.indexOf(queryName.toUpperCase(Locale.ENGLISH))) {
            case 0: // Version
                // The result is returned through lastError as the plain version name of this app's
                // own package, not as XML. NameNotFoundException propagates to the caller.
                lastError = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                returnVal = SUCCESS;
                break;
            default:
                xml = XmlHelper.createCharErrorDoc(xml, "Intent", "invalid");
                lastError = XmlHelper.createParmErrorString(xml, "Intent", queryName, queryName,
                        "Wrong value of param - query");
                returnVal = ERROR;
                break;
        }
        return returnVal;
    }

    public Characteristic createSubCharacteristic(String type) {
        if (type.equalsIgnoreCase("Extra")) {
            // The Extra sub-characteristic writes into the current intent object. Because
            // commitOperationMode swaps in a new Intent, extras must be added before the commit of
            // the same request.
            return new ExtraCharacteristic(intent);
        }
        return null;
    }

    private void setIntentClass(Intent intent) {
        if ((className != null) && !className.isEmpty()) {
            // A class name starting with "." is relative to the package
            String fullClassName = className.startsWith(".") ? packageName + className : className;
            intent.setClassName(packageName, fullClassName);
        }
    }

    private int getUserInstalledApplications(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Removes every entry with FLAG_SYSTEM set, so the returned size counts only non-system
        // apps.
        List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        Iterator<ApplicationInfo> iterator = installedApplications.iterator();
        while(iterator.hasNext()) {
            ApplicationInfo applicationInfo = iterator.next();
            if((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                iterator.remove();
            }
        }
        return installedApplications.size();
    }

    /**
     * Each step returns either its object or an error String, told apart with instanceof. The
     * first failure's message is returned, and an empty string means every check passed, including
     * both hash matches.
     */
    private String Certificateway(String CallerPackageName, ConnectToService mAdmin, String PackageName) {
        Log.i(TAG, "Certificateway");
        mCertInstaller = mAdmin.getInstaller();
        String ErrMessage = "";
        // "EnrollDO" is the name under which the cert installer service holds the client
        // certificate.
        Object Result = getClientCertificateinformation("EnrollDO");
        if (Result instanceof String) {
            ErrMessage = (String) Result;
        } else {
            Certificate Client_EnrollDO_certificate = (Certificate) Result;
            Object ValidateTime = validateExpirytime(Client_EnrollDO_certificate);
            if (ValidateTime instanceof String) {
                ErrMessage = (String) ValidateTime;
            } else {
                Object Asset_Certificate_result = GetCertificatefromAsset(Assert_CertName, context);
                if (Asset_Certificate_result instanceof String) {
                    ErrMessage = (String) Result;
                } else {
                    Certificate Asset_Certificate = (Certificate) Asset_Certificate_result;
                    // Verifies that the CA key signed the client certificate; the subject's hashes
                    // are read only after this succeeds.
                    ErrMessage = ValidateZebraCertificate(Asset_Certificate, Client_EnrollDO_certificate);
                    if (ErrMessage.equalsIgnoreCase("")) {
                        ExtractDAandCallerHash(Client_EnrollDO_certificate);
                        // The O part of the subject must match a signature hash of the calling
                        // package. Only then is the OU part checked against the package being made
                        // device owner.
                        ErrMessage = validateHash(CallerPackageName, CallerHash);
                        if (ErrMessage.equalsIgnoreCase("")) {
                            ErrMessage = validateHash(PackageName, DOHash);
                            if (ErrMessage.equalsIgnoreCase("")) {

                            } else {
                                //PackageName DO Hash fails
                            }
                        } else {
                            //Caller Hash fails
                        }
                    }
                }
            }
        }
        return ErrMessage;
    }

    /**
     * Passes when any one of the package's signatures hashes to HashCode. An uninstalled package
     * and a hash mismatch both give the same "Invalid PackageName" message.
     */
    private String validateHash(String PackageName, String HashCode) {
        Log.i(TAG, "validateHash");
        String ErrMessage = "";
        Boolean Validated = false;
        Signature[] InDeviceAPPSig = getPackageSignatures(PackageName);
        if (InDeviceAPPSig == null) {
            //Invalid PackageName
            ErrMessage = "Invalid PackageName";
        } else {
            if (InDeviceAPPSig != null) {
                for (Signature signature : InDeviceAPPSig) {
                    String InDeviceCallerHash = generateHash(PackageName, signature);
                    if (HashCode.equals(InDeviceCallerHash)) {
                        Validated = true;
                        break;
                    }
                }
                if (!Validated) {
                    //PackageName Hash is Not matched
                    ErrMessage = "Invalid PackageName";
                }
            }
        }
        return ErrMessage;
    }


    private Signature[] getPackageSignatures(String pname) {
        Log.i(TAG, "getPackageSignatures");
        PackageManager pm = context.getPackageManager();
        Signature[] sigs = null;
        try {
            // GET_SIGNATURES makes PackageInfo.signatures available; an unknown package leaves
            // sigs null, which validateHash reports as invalid.
            PackageInfo packageInfo = pm.getPackageInfo(pname, PackageManager.GET_SIGNATURES);
            sigs = packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException nnfe) {
        }
        return sigs;
    }

    /**
     * The SHA-256 digest covers the package name bytes followed by the signature bytes, so the
     * same certificate gives a different hash for each package. The result is 64 upper-case hex
     * characters.
     */
    private String generateHash(String packagename, Signature packagesig) {
        Log.i(TAG, "generateHash");
        String hash = "";
        try {
            MessageDigest algorithm = MessageDigest.getInstance("SHA-256");
            algorithm.update(packagename.getBytes());
            algorithm.update(packagesig.toByteArray());
            hash = bytesToHexString(algorithm.digest());
        } catch (NoSuchAlgorithmException nsae) {
        }
        return hash;
    }

    private static String bytesToHexString(byte[] bytes) {
        Log.i(TAG, "bytesToHexString");
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, giving "FF". A byte
            // like 0x0A gives "a", which becomes "A" and is then padded to "0A", so each byte
            // always yields two characters.
            String hex = Integer.toHexString(0xFF & aByte).toUpperCase(Locale.ENGLISH);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    private void ExtractDAandCallerHash(Certificate Client_EnrollDO_certificate) {
        Log.i(TAG, "ExtractDAandCallerHash");
        java.security.cert.X509Certificate x509Certificate = (java.security.cert.X509Certificate) Client_EnrollDO_certificate;
        java.security.Principal subjectDN = x509Certificate.getSubjectDN();
        // Splits the subject's string form on ", " and reads each "KEY=value" piece. "OU=" does
        // not start with "O=", so the OU and O checks never match the same piece; L, ST, C and DC
        // are only logged.
        String[] SubjectNameParts = subjectDN.toString().split(", ");
        for (String s : SubjectNameParts) {
            if (s.startsWith("CN=")) {
                Log.d(TAG, "Common Name: " + s.substring(3));
                ZebraCertificateID = s.substring(3).trim();
            }
            if (s.startsWith("OU=")) {
                Log.d(TAG, "Organization Unit: " + s.substring(3));
                DOHash = s.substring(3).trim();
            }
            if (s.startsWith("O=")) {
                Log.d(TAG, "Organization name: " + s.substring(2));
                CallerHash = s.substring(2).trim();
            }
            if (s.startsWith("L=")) {
                Log.d(TAG, "Locality name: " + s.substring(2));
            }
            if (s.startsWith("ST=")) {
                Log.d(TAG, "State or province Name: " + s.substring(3));
            }
            if (s.startsWith("C=")) {
                Log.d(TAG, "Country: " + s.substring(2));
            }
            if (s.startsWith("DC=")) {
                Log.d(TAG, "Domain Component: " + s.substring(3));
            }
        }
    }

    private String ValidateZebraCertificate(Certificate Asset_Certificate, Certificate Client_EnrollDO_certificate) {
        Log.i(TAG, "ValidateZebraCertificate");
        String ErrMessage = "";
        PublicKey AssetKey = Asset_Certificate.getPublicKey();
        java.security.cert.X509Certificate x509Certificate = (java.security.cert.X509Certificate) Client_EnrollDO_certificate;
        try {
            // Throws when the client certificate's signature does not verify with the CA public
            // key. Each exception type is mapped to its own message, and the catch-all at the end
            // returns "Invalid Key ".
            x509Certificate.verify(AssetKey);
        } catch (java.security.cert.CertificateException e) {
            ErrMessage = "Invalid Certificate ";
        } catch (InvalidKeyException ve) {
            ErrMessage = "Invalid Key ";
        } catch (NoSuchAlgorithmException ve) {
            ErrMessage = "Invalid Algorithm ";
        } catch (NoSuchProviderException pe) {
            ErrMessage = "Provider Exception ";
        } catch (SignatureException se) {
            ErrMessage = "Signature Not Proper ";
        } catch (Exception ex) {
            ErrMessage = "Invalid Key ";
        }
        return ErrMessage;
    }

    private Object GetCertificatefromAsset(String CertName, Context contextService) {
        Log.i(TAG, "GetCertificatefromAsset");
        Certificate certificate = null;
        // Reads the raw bytes of the bundled certificate and parses them as X.509. This returns
        // the Certificate, or null when parsing fails.
        byte[] cacert = getCertificateBytesFromAsset(CertName, contextService);
        InputStream myInputStream;
        myInputStream = new ByteArrayInputStream(cacert);
        CertificateFactory certificateFactory = null;
        try {
            certificateFactory = CertificateFactory.getInstance("X.509");
        } catch (java.security.cert.CertificateException e) {
            e.printStackTrace();
        }
        try {
            certificate = certificateFactory.generateCertificate(myInputStream);
        } catch (java.security.cert.CertificateException e) {
        }
        return certificate;
    }

    private byte[] getCertificateBytesFromAsset(String certFilename, Context contextService) {
        Log.i(TAG, "getCertificateBytesFromAsset");
        byte[] theCertificate = null;
        try {
            InputStream fileStream = contextService.getAssets().open(certFilename);
            // The buffer is sized from available() and filled by a single read. An IOException
            // returns null.
            theCertificate = new byte[fileStream.available()];
            BufferedInputStream buf = new BufferedInputStream(fileStream);
            buf.read(theCertificate, 0, theCertificate.length);
            buf.close();
        } catch (IOException e) {

        }
        return theCertificate;
    }

    private Object validateExpirytime(Certificate Client_EnrollDO_certificate) {
        Log.i(TAG, "validateExpirytime");
        // Returns the same certificate when the current time lies within its validity period;
        // otherwise it returns the matching message string.
        Object result = (X509Certificate) Client_EnrollDO_certificate;
        try {
            ((X509Certificate) result).checkValidity(new Date());
        } catch (CertificateExpiredException s) {
            result = "Certificate has been expired";
        } catch (CertificateNotYetValidException s) {
            result = "Certificate not yet valid";
        }
        return result;
    }

    private Object getClientCertificateinformation(String CertificateName) {
        Log.i(TAG, "getClientCertificateinformation");
        Object result = null;
        String certType = X509;
        try {
            // Asks the cert installer service for the named certificate's bytes. A null or empty
            // result means not installed. RemoteException, parse failure and NullPointerException
            // (for example, while mCertInstaller is null) each become a message that includes the
            // name.
            byte[] mxcert = mCertInstaller.getClientCertificateInfo(CertificateName);
            if (mxcert != null && mxcert.length > 0) {
                InputStream mxInputStream = new ByteArrayInputStream(mxcert);
                CertificateFactory certificateFactory = CertificateFactory.getInstance(certType);
                result = certificateFactory.generateCertificate(mxInputStream);

            } else
                result = "Certificate is not installed ";
        } catch (RemoteException e) {
            result = "Certificate Error  " + CertificateName;
        } catch (CertificateException e1) {
            result = "Certificate Issue  " + CertificateName;
        } catch (NullPointerException e2) {
            result = CertificateName + " Certificate Not Present";
        }
        return result;
    }


    private boolean isPackageExisted(Context context, String packagename) {
        Log.i(TAG, "isPackageExisted");
        PackageManager pm = context.getPackageManager();
        // Scans all installed packages for an exact, case-sensitive name match; a null name never
        // matches and yields false.
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packagename)) {
                return true;
            }
        }
        return false;

    }

    private boolean isDeviceOwnerSet(Context context) {
        DevicePolicyManager localDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Asks, for each active admin's package, whether it is the device-owner app. A null or
        // empty admin list means no owner is reported.
        List<ComponentName> componentNames = localDPM.getActiveAdmins();
        if (componentNames != null && !componentNames.isEmpty()) {
            for (ComponentName name : componentNames) {
                if (localDPM.isDeviceOwnerApp(name.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private float getOsxVersion() throws RemoteException{
        String osxVersion = "";
        float result=0.0f;

        if(MxIntentCSPService.mSystemInformationReporting != null){
            // Takes the third "_"-separated piece of the version string and its first three
            // characters. A piece "7.1.3" gives 7.1f, while "10.1" gives "10.", parsed as 10.0f.
            // Fewer pieces, a shorter piece or non-numeric text throw, and the generic catch in
            // commitOperationMode handles them.
            osxVersion = MxIntentCSPService.mSystemInformationReporting.getMXVersionInfo().split("_")[2].substring(0,3);

            // Stays 0.0 when the reporting service is missing, which fails the version check in
            // the EDO branch.
            result = Float.parseFloat(osxVersion);
        }

        return result;
    }

}
