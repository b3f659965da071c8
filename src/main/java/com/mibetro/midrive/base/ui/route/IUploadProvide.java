/*
 * ARouter provider contract for uploads, either a list of files under a business type, id and
 * folder, or one file, returning UploadResult Observables.
 */
package com.mibetro.midrive.base.ui.route;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.mibetro.midrive.base.model.UploadResult;

import io.reactivex.Observable;

import java.util.List;

public interface IUploadProvide extends IProvider {

    Observable<UploadResult> uploadFiles(String bizType, String bizId, String folder, List<String> files, long fileId);

    Observable<UploadResult> uploadFile(String bizType, String subBizType);
}
