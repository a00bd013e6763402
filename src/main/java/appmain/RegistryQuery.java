package appmain;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Reads values in the Windows registry from the Java code by running reg.exe.
 * 
 */
public class RegistryQuery {

  /**
   * Timeout in milliseconds to retrieve a registry value
   */
  private static long timeoutMillis = 30000L;
  
  /**
   * Runs a process, capturing its output and enforcing the timeout.
   */
  private static ProcessResult runProcess(ProcessBuilder pb)
  throws IOException, TimeoutException {
    // The deadline counts from process start and covers every retry after an interrupt.
    long t0 = System.currentTimeMillis();
    Process pr = pb.start();
    // Capture the result
    StreamGobbler sgOut = new StreamGobbler(pr.getInputStream());
    StreamGobbler sgErr = new StreamGobbler(pr.getErrorStream());
    // Kick off stream consumers
    sgOut.start();
    sgErr.start();
    
    int result;
    while (true) {
      long dt = System.currentTimeMillis() - t0;
      long ms = timeoutMillis - dt;
      // An interrupt is swallowed and the wait retries with the remaining time. When that reaches
      // zero or less, it times out.
      try {
        if (ms <= 0 || !pr.waitFor(ms, TimeUnit.MILLISECONDS)) {
          pr.destroy();
          throw new TimeoutException(sgOut.output);
        }
        result = pr.exitValue();
        // Wait until the consumers have read all of the output
        sgOut.join();
        sgErr.join();
        break;
      } catch (InterruptedException ex) {
        // Interrupted during wait: wait again
      }
    }

    return new ProcessResult(result, sgOut.output, sgErr.output);
  }
  
  
  private static final Map<String, String> cache = new ConcurrentHashMap<String, String>();

  /**
   * The short root key names and the full ones that reg.exe prints in their place.
   */
  private static final String[][] rootKeyNames = { { "HKLM", "HKEY_LOCAL_MACHINE" }, { "HKCU", "HKEY_CURRENT_USER" },
      { "HKCR", "HKEY_CLASSES_ROOT" }, { "HKU", "HKEY_USERS" }, { "HKCC", "HKEY_CURRENT_CONFIG" } };

  /**
   * A cached version of queryValue.
   */
  public static String cachedQueryValue(
      String rootKey, String keyPath, String valueName)
  throws IOException {
    // The NUL keeps the path and the value name apart. Null results are never cached, so missing
    // values are queried again each time.
    String correlator = rootKey + keyPath + '\0' + valueName;
    if (cache.containsKey(correlator))
      return cache.get(correlator);
    String data = queryValue(rootKey, keyPath, valueName);
    if (data != null)
      cache.put(correlator, data);
    return data;
  }

  /**
   * Queries for a value in the Windows registry (null if it doesn't exist).  A null valueName queries the
   * key's default value.  Uses a sub-process.
   */ 
  public static String queryValue(String rootKey, String keyPath, String valueName) throws IOException {
    String[] cmd;
    if (valueName == null) {
      // /ve selects the key's default value.
      cmd = new String[] { "reg", "query", rootKey + keyPath, "/ve" };
    } else {
      cmd = new String[] { "reg", "query", rootKey + keyPath, "/v", valueName };
    }
    try {
      ProcessBuilder pb = new ProcessBuilder(cmd);
      ProcessResult processResult = runProcess(pb);
      // Any nonzero exit, such as a missing value, yields null.
      if (processResult.getExitCode() != 0)
        return null;
      String s = processResult.getOutput();
      if (s == null)
        return null;
      // Got here, we have a result;
      RegistryValue output = new RegistryValue(s);
      return output.data;
    } catch (TimeoutException ex) {
      // A timeout is reported as an IOException naming the command.
      throw new IOException(Arrays.asList(cmd).toString(), ex);
    } catch (IOException ex) {
      System.err.println(Arrays.asList(cmd));
      throw ex;
    }
  }

  /**
   * Queries the names of the child nodes of the specified registry key.
   * Uses a sub-process.
   *
   * @param rootKey
   *        The root key such as "HKLM"
   * @param keyPath
   *        The key path such as "\\Software"
   * @return List<String>
   *         A list containing the short names of the children nodes of the specified key.  If this node has no children, returns
   *         an empty list.
   * @throws IOException
   */
  public static List listSubKeys(String rootKey, String keyPath)
  throws IOException {
    String key = rootKey + keyPath;
    // reg prints the subkeys under the root's full name, so the key is matched in that form
    for (String[] names : rootKeyNames) {
      if (key.toUpperCase().startsWith(names[0] + "\\"))
        key = names[1] + key.substring(names[0].length());
    }
    String[] cmd = new String[] { "reg", "query", key };
    try {
      ProcessBuilder pb = new ProcessBuilder(cmd);
      ProcessResult processResult = runProcess(pb);
      // Only exit code 1 is treated as failure here.
      if (processResult.getExitCode() == 1)
        throw new IOException(processResult.getError());
      String output = processResult.getOutput().trim();
      
      List dataOuts = new LinkedList();
      
      // Collect the trailing lines that start with the queried key path and a backslash; the key's
      // own line is not one of them
      String[] arr = output.split(System.getProperty("line.separator")); 
      for (int i = arr.length - 1; i >= 0; --i) {
        String o = arr[i];
        if (!o.startsWith(key + "\\"))
          break;
        // Drops the key and its backslash: key "HKEY_LOCAL_MACHINE\\Software" and line
        // "HKEY_LOCAL_MACHINE\\Software\\Foo" give "Foo". Inserting at 0 keeps the original order.
        dataOuts.add(0, o.substring(key.length() + 1));
      }
      
      return dataOuts;
    } catch (TimeoutException ex) {
      throw new IOException(Arrays.asList(cmd).toString(), ex);
    } catch (IOException ex) {
      System.err.println(Arrays.asList(cmd));
      throw ex;
    }
  }
}
