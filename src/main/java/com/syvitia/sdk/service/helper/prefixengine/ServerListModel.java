/*
 * Contract for a rule family's ordered prefixes, chosen-prefix recording, rule mode and update
 * stamp.
 */
package com.syvitia.sdk.service.helper.prefixengine;

import java.util.List;

public interface ServerListModel {
    List<LinkInfo> getPickPrefix();      //根据服务器列表信息，拿到当前生效的PICK地址
    void setPickPrefix(LinkInfo pickPrefix);//设置当前选择的PICK地址
    IGGSALRuleMode getSalRuleMode();     //拿到当前的服务器列表的规则信息
    String getUpdatedAt();
}
