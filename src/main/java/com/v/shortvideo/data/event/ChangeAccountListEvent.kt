package com.v.shortvideo.data.event

//账户变化
class ChangeAccountListEvent(
    var isAdd: Boolean
)
