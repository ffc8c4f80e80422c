/*
 * Holds a user's account profile as final strings, built either from given values or from a result
 * tree. The tree constructor reads fields from the root's map and from the first child of tagged
 * subtrees. Every missing entry becomes an empty string.
 */
package unnamed;

import java.util.Map;

public class UserInfo{
    public final String accountId;
    public final String password;
    public final String realName;
    public final String email;
    public final String gender;
    public final String province;
    public final String region;
    public final String qq;
    public final String instituteId;
    public final String instituteShortName;
    public final String phone;
    /**
     * The institute argument fills instituteId, and the two fields with no parameter are set to
     * empty strings.
     */
    public UserInfo(String accountId, String password, String realName, String

                            email, String gender, String province, String region, String phone, String institute){
        this.accountId = accountId;
        this.password = password;
        this.realName = realName;
        this.gender = gender;
        this.email = email;
        this.province = province;
        this.region = region;
        this.phone = phone;
        this.instituteId = institute;
        qq = "";
        instituteShortName = "";
    }
    public UserInfo(ResultHolder holder){
        TreeNode root = holder.getTree("o用户信息").getRoot();
        // Only the Map type is checked at runtime; the key and value types are not.
        @SuppressWarnings("unchecked") Map<String, String> map = (Map<String, String>)root.value;
        accountId = map.get("丹朱号") == null ? "" : map.get("丹朱号");
        password = map.get("密码") == null ? "" : map.get("密码");
        realName = map.get("姓名") == null ? "" : map.get("姓名");
        gender = map.get("性别") == null ? "" : map.get("性别");
        email = map.get("邮箱") == null ? "" : map.get("邮箱");
        province = map.get("省份") == null ? "" : map.get("省份");
        region = map.get("地区") == null ? "" : map.get("地区");
        qq = map.get("QQ") == null ? "" : map.get("QQ");
        // The same variable is reused for the institute subtree's first child, which supplies the
        // institute id and short name.
        map = (Map<String, String>)root.findByTag("o所属棋院").getChild(0).value;
        instituteId = map.get("丹朱号") == null ? "" : map.get("丹朱号");
        instituteShortName = map.get("简称") == null ? "" : map.get("简称");
        // When this tagged subtree is absent, phone becomes an empty string, the same as a missing
        // key.
        if(root.findByTag("o杂项") != null){
            map = (Map<String, String>)root.findByTag("o杂项").getChild(0).value; //有可能会没有
            phone = map.get("电话") == null ? "" : map.get("电话");
        }else{
            phone = "";
        }
    }
}
