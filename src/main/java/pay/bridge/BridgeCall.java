/*
 * Parses a JSON command object into BridgeCall entries and applies the values of a tid command to
 * storage. The name field holds calls separated by semicolons, and each one is looked up through
 * a_2.a; names that give a_2.None are dropped. Arguments come from the text between the first '('
 * and the last ')' of each name.
 */
package pay.bridge;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pay.global.GlobalContext;
import pay.storage.TidStorage;

public class BridgeCall {
	
  public String name;
  
  public String[] args;
  
  public com.alipay.sdk.m.r.a_2 type;
  

  public BridgeCall(String name, com.alipay.sdk.m.r.a_2 type) {
    this.name = name;
    this.type = type;
  }

  /**
   * <p>解析传入的接口列表</p>
   * 
   * @param callJSON 命令 json 对象
   */
  public static List<BridgeCall> parseList(JSONObject callJSON) {
    List<BridgeCall> commandList = new ArrayList<BridgeCall>();
    if (callJSON == null) {// 不存在，则退出
      return commandList;
    }

    String callName = callJSON.optString("name", "");
    String[] apiNames = splitNames(callName);
    if (apiNames == null) {// 没有接口名，则退出
      return commandList;
    }
    for (int i = 0; i < apiNames.length; i++) {
      // The whole call text, argument list included, is passed to the lookup.
      com.alipay.sdk.m.r.a_2 apiType = com.alipay.sdk.m.r.a_2.a(apiNames[i]);
      if (apiType != com.alipay.sdk.m.r.a_2.None) {
        BridgeCall command = new BridgeCall(apiNames[i], apiType);
        // args stays null when the name lacks a '(' followed later by a ')'.
        command.args = parseArgs(apiNames[i]);
        commandList.add(command);
      }
    }

    return commandList;
  }
  

  /**
   * 保存 tid 命令携带的值
   */
  public static void applyTid(BridgeCall command) {
    // Only a call with exactly three arguments, the first of which is tid, has any effect; any
    // other call returns silently.
    String[] args = command.getArgs();
    if (args == null || args.length != 3) {// args 数量不正确
      return;
    }
    
    if (TextUtils.equals("tid", args[0])) {
      TidStorage utdidClient = TidStorage.getInstance(GlobalContext.getInstance().getContext());
      if (!TextUtils.isEmpty(args[1]) && !TextUtils.isEmpty(args[2])) {
        // Nothing is saved unless both the second and third arguments are non-empty.
        utdidClient.save(args[1], args[2]);
      }
    }
  }

  /**
   * 分割接口名，命令使用分号间隔
   */
  public static String[] splitNames(String callName) {
    String[] apiNames = null;
    // Null or empty text gives null rather than an empty array, and parseList treats that as no
    // calls.
    if (!TextUtils.isEmpty(callName)) {
      // Separate the command by separate characters
      apiNames = callName.split(";");
    }
    return apiNames;
  }

  public static String[] parseArgs(String callName) {
    List<String> result = new ArrayList<String>();
    int start = callName.indexOf('(');
    int end = callName.lastIndexOf(')');
    if (start == -1 || end == -1 || end <= start) {
      return null;
    }

    String argsString = callName.substring(start+1, end);
    // Splits on a quote, comma, quote sequence with optional spaces, and the limit -1 keeps
    // trailing empty pieces. For example, x('tid', 'a','b') splits into "'tid", "a" and "b'".
    String[] splits = argsString.split("' *, *'", -1);
    for (String arg: splits) {
      // Stripping every single and double quote turns that into tid, a, b; quotes inside an
      // argument are lost as well.
      result.add(arg.trim().replaceAll("'", "").replaceAll("\"", ""));
    }

    return result.toArray(new String[0]);
  }

  public com.alipay.sdk.m.r.a_2 getType() {
    return type;
  }

  public String[] getArgs() {
    return args;
  }
}
