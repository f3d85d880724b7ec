/*
 * Keeps the in-memory list of room participants and applies server updates to them. Each UserBean
 * is found by a linear scan that compares userid with equals. The two addUser overloads upsert,
 * updating an existing bean instead of adding a duplicate id. The interactive, chat and user-click
 * setters and updateMediaStatus notify the single registered listener with the user id after
 * changing state. updateAllStatus, the like-count methods and setInMediaList change state without
 * notifying.
 */
package com.dramevel.kooclassandroidmainsdk.user;

import java.util.ArrayList;
import java.util.List;

public class UserManager {

    /**
     * Public and mutable, so code outside this class can read or replace the list directly; every
     * lookup here iterates it in insertion order.
     */
    public List<UserBean> userBeanList = new ArrayList<>();

    private OnUserManagerListener onUserManagerListener;

    public void setOnUserManagerListener(OnUserManagerListener onUserManagerListener) {
        this.onUserManagerListener = onUserManagerListener;
    }

    /**
     * For an existing user only type, name and device change; audio, video and the flags keep
     * their values.
     */
    public void addUser(String userid,int usertype,String username,String dev){
        UserBean userBean = getUserBean(userid);
        if(userBean != null){
            userBean.setUsername(username);
            userBean.setUsertype(usertype);
            userBean.setDev(dev);
            return;
        }
        userBean = new UserBean(userid,usertype,username,dev);
        userBeanList.add(userBean);
    }

    /**
     * Parameter order is video then audio, but the constructor takes audio then video; the
     * arguments are swapped in the constructor call below to match.
     */
    public void addUser(String userid,int video,int audio){
        UserBean userBean = getUserBean(userid);
        if(userBean != null){
            userBean.setVideo(video);
            userBean.setAudio(audio);
            return;
        }

        userBean = new UserBean(userid,audio,video);
        userBeanList.add(userBean);
    }

    public void delUser(String userid){
        // Returning right after remove keeps the enhanced for loop from continuing over a modified
        // list, which would throw ConcurrentModificationException.
        for(UserBean userBean : userBeanList){
            if(userBean.getUserid().equals(userid)){
                userBeanList.remove(userBean);
                return;
            }
        }
    }


    /**
     * Each flag maps to true only when it equals 1, so 0, 2 or -1 all close that permission; video
     * and audio are narrowed from long to int. Returns the updated bean, or null when no user has
     * this id.
     */
    public UserBean updateAllStatus(String userid,long videoFlag,long audioFlag,long chatFlag,long userClickFlag,long interactiveFlag){

        for(UserBean userBean : userBeanList){
            if(userBean.getUserid().equals(userid)){
                userBean.updateMediaStatus((int)videoFlag,(int)audioFlag);
                userBean.setOpenInteractive(interactiveFlag == 1);
                userBean.setOpenChat(chatFlag == 1);
                userBean.setOpenUserClick(userClickFlag == 1);
                return userBean;
            }
        }
        return null;
    }

    public UserBean updateMediaStatus(String userid,int video,int audio){
        for(UserBean userBean : userBeanList){
            if(userBean.getUserid().equals(userid)){
                userBean.updateMediaStatus(video,audio);
                if(this.onUserManagerListener != null){
                    this.onUserManagerListener.onUserUpdate(userid);
                }
                return userBean;
            }
        }
        return null;
    }

    public void updateInteractiveStatus(String userid,boolean isOpen){
        for(UserBean userBean : userBeanList){
            if(userBean.getUserid().equals(userid)){
                userBean.setOpenInteractive(isOpen);
                break;
            }
        }

        // Fires even when no bean matched the id, so listeners must cope with an id that
        // getUserBean cannot find.
        if(this.onUserManagerListener != null){
            this.onUserManagerListener.onUserUpdate(userid);
        }
    }

    public void updateChatStatus(String userid,boolean isOpen){
        for(UserBean userBean : userBeanList){
            if(userBean.getUserid().equals(userid)){
                userBean.setOpenChat(isOpen);
                break;
            }
        }

        if(this.onUserManagerListener != null){
            this.onUserManagerListener.onUserUpdate(userid);
        }
    }

    /**
     * Returns the incremented count, for example 5 for a user who had 4 likes; an unknown id
     * returns 0 and adds nothing.
     */
    public int addUserLikeNum(String userId){
        for(UserBean userBean : userBeanList){
            if(userBean.getUserid().equals(userId)){
                int likeNum = userBean.getLikeNum() + 1;
                userBean.setLikeNum(likeNum);
                return likeNum;
            }
        }
        return 0;
    }

    /**
     * The long is cast to int, so a value above Integer.MAX_VALUE wraps to a negative count.
     */
    public void updateUserLikeNum(String userId,long likeNum){
        for(UserBean userBean : userBeanList){
            if(userBean.getUserid().equals(userId)){
                userBean.setLikeNum((int)likeNum);
                break;
            }
        }
    }

    public void updateUserClickStatus(String userid,boolean isOpen){
        for(UserBean userBean : userBeanList){
            if(userBean.getUserid().equals(userid)){
                userBean.setOpenUserClick(isOpen);
                break;
            }
        }

        if(this.onUserManagerListener != null){
            this.onUserManagerListener.onUserUpdate(userid);
        }
    }

    public void setInMediaList(String userId,boolean isin){
        for(UserBean userBean : userBeanList){
            if(userBean.getUserid().equals(userId)){
                userBean.setInMediaList(isin);
                break;
            }
        }
    }


    public UserBean getUserBean(String userId){
        for(UserBean userBean : userBeanList){
            if(userBean.getUserid().equals(userId)){
                return userBean;
            }
        }

        return null;
    }

    public void clean(){
        if(userBeanList != null){
            userBeanList.clear();
        }
    }

    public interface OnUserManagerListener{
        void onUserUpdate(String userId);
    }
}
