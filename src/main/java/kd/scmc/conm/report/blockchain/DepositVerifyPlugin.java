/*
 * Verifies one business bill against its newest chain record in bea_stc_log. The user first picks
 * a business object (bizobj). Clicking billno then opens a list of that object's valid bills,
 * limited to purchase organizations the user may see, and the chosen numbers are written back
 * joined with ";". Before any operation, the plugin checks that a verification type, a bill number
 * and, for type "B", an attachment are present. After "verify", it loads the newest matching
 * record. Type "A" sends the record to a remote check service; type "B" compares a SHA-256 hash of
 * the uploaded file with the hash stored for the mapped signature-attachment field.
 */
package kd.scmc.conm.report.blockchain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.scmc.conm.enums.BizValidStatusEnum;
import kd.scmc.conm.report.blockchain.helper.UpChainOverViewHelper;
import kd.scmc.conm.utils.CommonUtils;

import org.apache.commons.io.IOUtils;

/**
 * State is shared only through the model fields radiogroup, bizobj and billno and the attachment
 * panel attachmentpanelap, which several handlers read and clear.
 */
public class DepositVerifyPlugin extends AbstractFormPlugin {
	private static final Log logger = LogFactory.getLog(DepositVerifyPlugin.class);

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The click listener makes click() open a list picker, so the bill number is filled from a
		// selection rather than typed.
		TextEdit numberText = this.getView().getControl("billno");
		numberText.addClickListener(this);
	}
	
	@Override
	public void afterBindData (EventObject e) {
		super.afterBindData (e);
		// Applies the same panel rule as propertyChanged to the initially bound value: "A"
		// disables and empties the panel, "B" enables it, and any other value leaves it as it is.
		String newValue = (String) this.getModel ().getValue ("radiogroup");
		if ("A".equals(newValue)) {
			this.getView().setEnable(Boolean.FALSE, "attachmentpanelap");
			clearAttachFile();
		} else if ("B".equals(newValue)) {
			this.getView().setEnable(Boolean.TRUE, "attachmentpanelap");
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		
		// The checks run in order (type, bill number, then the attachment only for "B"). The first
		// one that fails shows one tip and cancels the operation.
		String radiogroup = (String) this.getModel().getValue("radiogroup");
		if (StringUtils.isEmpty(radiogroup)) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择核验类型。", "DepositVerifyPlugin_2", "scmc-conm-report"));
			args.setCancel(true);
			return;
		}
		
		String billno = (String) this.getModel().getValue("billno");
	    if (StringUtils.isEmpty(billno)) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择单据编号。", "DepositVerifyPlugin_8", "scmc-conm-report"));
			args.setCancel(true);
			return;
	    }
	    
	    if ("B".equals(radiogroup)) {
	    	AttachmentPanel attachmentpanel = this.getView().getControl("attachmentpanelap");
			List<Map<String, Object>> signattachment = attachmentpanel.getAttachmentData();
			if (signattachment == null || signattachment.size() == 0) {
				this.getView().showTipNotification(ResManager.loadKDString("请先上传文件。", "DepositVerifyPlugin_9", "scmc-conm-report"));
				args.setCancel(true);
				return;
			}
	    }
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
		super.afterDoOperation(evt);
		
		String operateKey = evt.getOperateKey();
		// Only the "verify" operation does any work; other operations pass through after the
		// checks in beforeDoOperation.
		if (operateKey.equals("verify")) {
			String bizobj = (String) this.getModel().getValue("bizobj");
			String billno = (String) this.getModel().getValue("billno");
			QFilter bizobjno = new QFilter("bizobjno", "=", bizobj);
 			// Only the first number of the ";"-joined list is used: "PO1;PO2" queries only "PO1".
 			QFilter bizbillno = new QFilter("bizbillno", "in", billno.split(";")[0]);
			QFilter status = new QFilter("status", "=", "A");
			
			DynamicObject[] bea_stc_log = BusinessDataServiceHelper.load("bea_stc_log", "no,mappingno,createtime,entryentity.name,entryentity.value_tag",
					bizobjno.and(bizbillno).and(status).toArray());
			// sortLog returns null when no record matched, which leads to the "no chain record"
			// message.
			DynamicObject log = sortLog(bea_stc_log);
			if (log == null) {
				this.getView().showMessage(ResManager.loadKDString("核验结果", "DepositVerifyPlugin_6", "scmc-conm-report"), ResManager.loadKDString("当前核验的单据无上链记录。", "DepositVerifyPlugin_0", "scmc-conm-report"), MessageTypes.Default);
				return;
			}
		
			String radiogroup = (String) this.getModel().getValue("radiogroup");
			if ("A".equals(radiogroup)) {
				checkBill (log);
			} else if ("B".equals(radiogroup)) {
				checkFile (log);
			}
		}
	}
	
	// 取创建时间最新的上链记录
	private DynamicObject sortLog (DynamicObject[] bea_stc_log) {
		// Linear scan that keeps a record only when its createtime is strictly later than the best
		// so far. For times 100, 300, 300, 200 it returns the first 300. An empty array returns
		// null.
		long time = 0;
		DynamicObject result = null;
		for (DynamicObject object : bea_stc_log) {
			Date createtime = object.getDate("createtime");
			if (createtime.getTime() > time) {
				time = createtime.getTime();
				result = object;
			}
		}
		return result;
	}
	
	/**
	 * The mapping named by the record's mappingno says which log entry name holds the signature
	 * attachment. The entry whose bizname is "signattachment" supplies that name in datatype_name;
	 * if several entries match, the last one wins.
	 */
	private void checkFile (DynamicObject log) {
		logger.info("核验存证编号：" + log.getString("no"));
		String mappingno = log.getString("mappingno");
		DynamicObject mapping = BusinessDataServiceHelper.loadSingle("bea_mapping", "mapping_entry.datatype_name,mapping_entry.bizname", 
				new QFilter("number", "in", mappingno).toArray());
		if (mapping != null) {
			String fileField = "";
			DynamicObjectCollection mapping_entry = mapping.getDynamicObjectCollection("mapping_entry");
			for (DynamicObject entry : mapping_entry) {
				String datatype_name = entry.getString("datatype_name");
				String bizname = entry.getString("bizname");
				if ("signattachment".equals(bizname)) {
					fileField = datatype_name;
				}
			}
			if (StringUtils.isEmpty(fileField)) {
				this.getView().showMessage(ResManager.loadKDString("核验结果", "DepositVerifyPlugin_6", "scmc-conm-report"), ResManager.loadKDString("存证实体未配置签章附件字段。", "DepositVerifyPlugin_5", "scmc-conm-report"), MessageTypes.Default);
				return;
			}
			
			// Finds the log entry carrying the attachment field and reads its stored hash from
			// value_tag.
			DynamicObjectCollection entryentity = log.getDynamicObjectCollection("entryentity");
			for (DynamicObject entry : entryentity) {
				String name = entry.getString("name");
				String hashValue = entry.getString("value_tag");
				if (fileField.equals(name)) {
					AttachmentPanel attachmentpanel = this.getView().getControl("attachmentpanelap");
					// Only the first uploaded attachment is hashed, even if the panel holds
					// several.
					List<Map<String, Object>> signattachment = attachmentpanel.getAttachmentData();
					if (signattachment == null || signattachment.size() == 0) {
						this.getView().showMessage(ResManager.loadKDString("核验结果", "DepositVerifyPlugin_6", "scmc-conm-report"), ResManager.loadKDString("请先上传文件。", "DepositVerifyPlugin_9", "scmc-conm-report"), MessageTypes.Business);
						return;
					}
					TempFileCache tempFile = CacheFactory.getCommonCacheFactory().getTempFileCache();
					// The uploaded file is read from the temp file cache by its url.
					// Try-with-resources closes the stream, and a read failure is logged and shown
					// as a verification error.
					try (InputStream inputStream = tempFile.getInputStream((String)signattachment.get(0).get ("url"))) {
						byte[] byteArray = IOUtils.toByteArray(inputStream);
						String hashCode = CommonUtils.sha256Base16 (byteArray);
						// This is a substring test, so it succeeds when the stored value_tag
						// contains the hex digest anywhere in it.
						if (hashValue.contains(hashCode)) {
							this.getView().showMessage(ResManager.loadKDString("核验结果", "DepositVerifyPlugin_6", "scmc-conm-report"), ResManager.loadKDString("核验成功。", "DepositVerifyPlugin_1", "scmc-conm-report"), MessageTypes.Default);
						} else {
							this.getView().showMessage(ResManager.loadKDString("核验结果", "DepositVerifyPlugin_6", "scmc-conm-report"), ResManager.loadKDString("数据不一致，核验失败。", "DepositVerifyPlugin_10", "scmc-conm-report"), MessageTypes.Default);
						}
					} catch (IOException e) {
						logger.error(e.getMessage());
						this.getView().showErrorNotification(ResManager.loadKDString("核验异常。", "DepositVerifyPlugin_3", "scmc-conm-report"));
					}
					// Returning after the first matching entry means at most one result message is
					// shown.
					return;
				}
			}
		} else {
			this.getView().showMessage(ResManager.loadKDString("核验结果", "DepositVerifyPlugin_6", "scmc-conm-report"), ResManager.loadKDString("业务关联缺失。", "DepositVerifyPlugin_7", "scmc-conm-report"), MessageTypes.Default);
		}
	}
	
	/**
	 * Calls StcLogService.checkStcLog in the bsc/bea service with the record number. The response
	 * is serialized to JSON and parsed back so that its "result" flag can be read whatever the
	 * returned type is. Any exception, including unboxing a missing result, ends in the error
	 * notification.
	 */
	private void checkBill (DynamicObject log) {
		try {
			String no = log.getString("no");
			logger.info("核验存证编号：" + no);
			Object response = DispatchServiceHelper.invokeBizService("bsc", "bea", "StcLogService", "checkStcLog", no);
	        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(response));
	      	Boolean result = jsonObject.getBoolean("result");
	      	if (result) {
				this.getView().showMessage(ResManager.loadKDString("核验结果", "DepositVerifyPlugin_6", "scmc-conm-report"), ResManager.loadKDString("核验成功。", "DepositVerifyPlugin_1", "scmc-conm-report"), MessageTypes.Default);
			} else {
				this.getView().showMessage(ResManager.loadKDString("核验结果", "DepositVerifyPlugin_6", "scmc-conm-report"), ResManager.loadKDString("数据不一致，核验失败。", "DepositVerifyPlugin_10", "scmc-conm-report"), MessageTypes.Default);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			this.getView().showErrorNotification(ResManager.loadKDString("核验异常。", "DepositVerifyPlugin_3", "scmc-conm-report"));
		}
	}

	public void propertyChanged(PropertyChangedArgs e) {
		String name = e.getProperty ().getName();
		if ("radiogroup".equals (name)) {
			// "A" disables the panel and removes files, because bill verification ignores
			// attachments. updateView then refreshes the panel for either value.
			String newValue = (String) e.getChangeSet ()[0].getNewValue ();
			if ("A".equals(newValue)) {
				this.getView().setEnable(Boolean.FALSE, "attachmentpanelap");
				clearAttachFile ();
			} else if ("B".equals(newValue)) {
				this.getView().setEnable(Boolean.TRUE, "attachmentpanelap");
			}
			this.getView().updateView("attachmentpanelap");
		} else if ("bizobj".equals (name)) {
			// A real change of business object clears billno and the attachments, since the chosen
			// bill belongs to the previous object.
			boolean realChanged = CommonUtils.isRealChanged(e.getChangeSet ()[0]);
			if (realChanged) {
				this.getModel().setValue ("billno", null);
				clearAttachFile ();
			}
		}
	}
	
	/**
	 * Removes every entry that getAttachmentData lists from the panel.
	 */
	private void clearAttachFile () {
		AttachmentPanel attach = this.getView().getControl("attachmentpanelap");
		List<Map<String, Object>> attachmentData = attach.getAttachmentData();
		for (Map<String, Object> attachmentDatum : attachmentData) {
			attach.remove(attachmentDatum);
		}
	}

	@Override
	public void click(EventObject evt) {
		Control source = (Control) evt.getSource();
		String fieldKey = source.getKey();
		
		if ("billno".equals(fieldKey)) {
			// A bill list cannot be opened without a business object, because the list form is
			// built from that object's id.
			String bizobj = this.getModel().getDataEntity().getString("bizobj");
			if (StringUtils.isEmpty(bizobj)) {
				this.getView().showTipNotification(ResManager.loadKDString("请选择业务对象。", "DepositVerifyPlugin_4", "scmc-conm-report"));
				return;
			}
			
			// The picker shows only bills whose validstatus is the VALID enum value and whose org
			// is in the user's permitted purchase organizations for this form.
			QFilter validstatus = new QFilter("validstatus", "=", BizValidStatusEnum.VALID.getValue());
			Set<Long> orgs = UpChainOverViewHelper.getHasPermissionOrgs(this.getView().getFormShowParameter().getFormId(),
					OrgViewTypeEnum.IS_PURCHASE.getViewType());
			QFilter org = new QFilter("org", "in", orgs);
			ListShowParameter listShowParameter = ShowFormHelper.createShowListForm(bizobj, false, 0);
			// The "billno" action id routes the list's selection to closedCallBack.
			listShowParameter.setCloseCallBack (new CloseCallBack (this, "billno"));
			List<QFilter> filters = listShowParameter.getListFilterParameter().getQFilters();
			filters.add(validstatus);
			filters.add(org);
			this.getView().showForm(listShowParameter);
		}
	}
	
	@SuppressWarnings("unchecked")
	public void closedCallBack(ClosedCallBackEvent e) {
		String bizobj = (String) this.getModel().getValue("bizobj");
		if ("billno".equals(e.getActionId()) && StringUtils.isNotEmpty(bizobj)) {
			// Only handles the "billno" callback while a business object is still set. Non-list
			// return data leaves billno unchanged.
			StringBuffer billnos = new StringBuffer();
			
			if (e.getReturnData() != null && e.getReturnData() instanceof ListSelectedRowCollection) {
				ListSelectedRowCollection col = (ListSelectedRowCollection) e.getReturnData();
				// Primary keys are cast to Long and collected in a set, so a repeated row is
				// loaded once.
				HashSet<Long> ids = new HashSet();
				for (ListSelectedRow row : col) {
					ids.add((Long) row.getPrimaryKeyValue());
				}
				
				Map<Object, DynamicObject> fromCache = BusinessDataServiceHelper.loadFromCache(ids.toArray(), bizobj);
				
	            Object[] objects = fromCache.values().toArray();
	            // Joins the loaded bills' numbers in the map's value order. Two bills "X" and "Y"
	            // give "X;Y", with the separator only between items.
	            for (int i = 0; i < objects.length; i++) {
	            	DynamicObject value = (DynamicObject)objects[i];
	            	billnos.append(value.getString("billno"));
	                if (i + 1 < objects.length) {
	                	billnos.append(';');
	                }
	            }
	            
	            this.getModel().setValue("billno", billnos.toString());
	        }
		}
	}
}
