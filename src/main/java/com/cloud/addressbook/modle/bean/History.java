package com.cloud.addressbook.modle.bean;

/**
 * 工作经历与教育经历（用户的、联系人的）共同的类型，按实际类型取值
 */
public interface History {
}
