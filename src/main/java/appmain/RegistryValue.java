package appmain;

/**
 * Bean to hold the parsed output of the reg.exe
 * 
 * Contains the name, type and value of a Windows registry key/value
 */
class RegistryValue {

  /*
   * Match for one of a supported types below
   */
  private static String[] knownTypes = new String[] { "REG_SZ",
      "REG_EXPAND_SZ", "REG_MULTI_SZ", "REG_BINARY", "REG_DWORD_BIG_ENDIAN",
      "REG_DWORD_LITTLE_ENDIAN", "REG_DWORD", "REG_LINK",
      "REG_FULL_RESOURCE_DESCRIPTOR" };
 
  String name;
  String type;
  String data;

  public RegistryValue(String stdOut) {    
    // Take only last line
    String output = stdOut.trim();
    // Only the last line of the trimmed output is parsed.
    String lastline = output.substring(output.lastIndexOf("\n") + 1);

    // The first type in array order found anywhere in the line wins. For "  Path    REG_SZ
    // abc", name is "Path", type is REG_SZ and data is "abc".
    for (String type: knownTypes) {
      int index = lastline.indexOf(type); //Find knowntype in input string
      if (index != -1) {
        this.name = lastline.substring(0, index).trim(); //Before the known type put into name
        this.type = type;
        this.data = lastline.substring(index + type.length()).trim(); //The rest is data
        return;
      }
    }   
    // A line containing no known type is rejected.
    throw new IllegalArgumentException("Unsupported input: \"" + lastline + "\"");
  }
  
  @Override
  public String toString() {
    return "RegistryOutput[ name=" + name + ", type=" + type + ", data=" + data + "]";
  }
} 

// The value line of the reg.exe output has the format: name TYPE value
// with multiple spaces between the fields.
